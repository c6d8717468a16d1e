package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.gartedex.streetlamp.Receiver.MiMessageReceiver;
import com.gartedex.streetlamp.db.SharedPreference;
import com.gartedex.streetlamp.fragment.AlarmTaskFragment;
import com.gartedex.streetlamp.fragment.NowAlarmFrag;
import com.gartedex.streetlamp.util.HttpUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import apphost.Host;

/** Push-opened alarm: Xiaomi click, the Huawei URI screen, cold start token trade, back to the alarm tab. */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {

    @Test
    public void pushOpensTheAlarmAndBackGoesToTheAlarmTab() throws Exception {
        // Logging in first starts the server and leaves valid tokens, so the detail screen's alarm
        // request is answered.
        Session.home("admin", "admin123");
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setExtra(Collections.singletonMap("alarmId", "1002"));
        // The SDK's click callback is called directly, as the SDK would call it on a tap; the
        // intent it starts is read back from the application's shadow.
        new MiMessageReceiver().onNotificationMessageClicked(app, message);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("push", opened.getStringExtra("type"));
        // Session.open resolves the intent through the package manager, so this also checks that
        // the manifest routes it to AlarmDetailActivity.
        AlarmDetailActivity detail = Session.open(opened);
        AlarmDetailTest.waitForDetail(detail);
        // The name shown must be the one the server holds for alarm 1002, which shows that the id
        // from the extras reached the request.
        assertEquals("电压过低", AlarmDetailTest.text(detail, R.id.alarmname_detail));

        // The action query parameter carries the alarm id; the translate screen starts the detail
        // screen and finishes itself at once.
        HWPushTranslateActivity translate = Session.open(new Intent(Intent.ACTION_VIEW, Uri.parse("streetlamp://push/alarm?action=1003")));
        assertTrue(translate.isFinishing());
        AlarmDetailActivity fromHuawei = Session.open(shadowOf(translate).getNextStartedActivity());
        AlarmDetailTest.waitForDetail(fromHuawei);
        assertEquals("柜门打开", AlarmDetailTest.text(fromHuawei, R.id.alarmname_detail));

        // Back from a push-opened detail screen does more than finish: it also starts
        // HomeActivity, read from the detail's shadow below.
        detail.findViewById(R.id.alarmdetailback).performClick();
        assertTrue(detail.isFinishing());
        HomeActivity home = Session.open(shadowOf(detail).getNextStartedActivity());
        // HOMEFRAG is the tag under which HomeActivity holds the tab being shown.
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG");
        assertTrue(tab instanceof AlarmTaskFragment);
        // The inner alarm fragment is added later, so the main looper is idled for up to two
        // seconds until NowAlarmFrag sits under ALARMFRAG.
        assertTrue(Host.idleUntil(() -> tab.getChildFragmentManager().findFragmentByTag("ALARMFRAG") instanceof NowAlarmFrag, 2000));
    }

    @Test
    public void coldStartTradesTheSavedRefreshToken() throws Exception {
        Session.home("admin", "admin123");
        Application app = RuntimeEnvironment.getApplication();
        // The value login left in HttpUtil.rememberMe, reused below as the saved refresh token.
        String saved = HttpUtil.rememberMe;
        // One implicit alarm intent, built the way a push would send it, serves all three cold
        // starts.
        Intent push = new Intent("android.intent.action.ALARM").addCategory("android.intent.category.ALARM")
                .putExtra("type", "push").putExtra("alarmId", "1001");

        // A saved refresh token is traded for new tokens, then the alarm is shown.
        coldApp(saved);
        AlarmDetailActivity detail = Session.open(push);
        AlarmDetailTest.waitForDetail(detail);
        assertEquals("过流告警", AlarmDetailTest.text(detail, R.id.alarmname_detail));
        // A successful exchange leaves a Bearer authorization value in HttpUtil.
        assertTrue(HttpUtil.otherAuthorization.startsWith("Bearer "));
        // The stored value must have been replaced by the exchange.
        assertNotEquals(saved, SharedPreference.getDatum(app, null));

        // None saved: the login screen.
        coldApp("");
        AlarmDetailActivity none = Session.open(push);
        assertEquals("android.intent.action.LOGIN", shadowOf(none).getNextStartedActivity().getAction());

        // The used token again: refused, toast, saved value cleared, the login screen.
        coldApp(saved);
        AlarmDetailActivity refused = Session.open(push);
        // The refusal arrives asynchronously, so the looper is idled for up to five seconds until
        // some activity is started.
        assertTrue(Host.idleUntil(() -> shadowOf(refused).peekNextStartedActivity() != null, 5000));
        assertEquals("android.intent.action.LOGIN", shadowOf(refused).getNextStartedActivity().getAction());
        assertEquals("用户名或者密码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreference.getDatum(app, null));
    }

    /** The app as a push finds it when it was not running: no tokens, only what remember-me saved. */
    private static void coldApp(String savedRefreshToken) {
        MyApplication.isPush = true;
        // Nulling both token fields leaves the app without a session, as in a new process.
        HttpUtil.token = null;
        HttpUtil.otherAuthorization = null;
        // The given refresh token becomes the only login state left, stored where
        // SharedPreference.getDatum reads it back.
        SharedPreference.SaveDatum(RuntimeEnvironment.getApplication(), "", savedRefreshToken);
    }
}
