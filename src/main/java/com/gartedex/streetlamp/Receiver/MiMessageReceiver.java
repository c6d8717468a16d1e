/*
 * Handles Xiaomi push callbacks. Tapping a notification opens the alarm screen with the alarmId
 * taken from the message extras. A registration result stores its first command argument in the
 * static regId. The other callbacks are empty or only print the command and its result.
 */
package com.gartedex.streetlamp.Receiver;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class MiMessageReceiver extends PushMessageReceiver {
    /**
     * Static, so every receiver instance shares it; set to null when the registration result
     * carries no arguments.
     */
    public static String regId;
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        try {
            Map<String, String> extras= message.getExtra();
            Intent intent = new Intent("android.intent.action.ALARM");
            intent.addCategory("android.intent.category.ALARM");
            // The receiver's context is not an activity, so the new-task flag is needed for
            // startActivity to launch the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type","push");//区别其他方式进入报警界面
            // If the extras lack alarmId the extra is null; if the extras map itself is null the
            // exception is caught below and nothing opens.
            intent.putExtra("alarmId",extras.get("alarmId"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        System.out.println(command);
        if ("register".equals(command)) {
            // Only a zero result code counts as success; any other value, negative or positive,
            // prints failure.
            if (message.getResultCode() == 0L) {
                System.out.println("注册成功");
            } else {
                System.out.println("注册失败");
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        System.out.println(command);
        List<String> arguments = message.getCommandArguments();
        regId=arguments != null && arguments.size() > 0 ? arguments.get(0) : null;
        if ("register".equals(command)) {
            long xcode=message.getResultCode();
            // Maps the result code to its sign, e.g. -3 gives -1, 0 gives 0 and 7 gives 1.
            int x = (xcode < 0? -1 : ((xcode == 0) ? 0 : 1));
        } else {
            System.out.println("其他情况"+message.getReason());
        }
    }
}
