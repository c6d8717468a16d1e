/*
 * Robolectric tests of the person tab and the change-password screen. personTab logs in and
 * switches to tab 3. From there, the tests drive the call dialog through its CALL_PHONE request,
 * log out, rotate, and change the password with the server answering. submit fills the three
 * fields, taps OK and returns the latest toast. touch builds a press or release at (5, 5) for the
 * eye icons.
 */
package com.gartedex.streetlamp;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.streetlamp.db.SharedPreference;
import com.gartedex.streetlamp.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    private static HomeActivity personTab(String user, String password) throws Exception {
        HomeActivity home = Session.home(user, password);
        // Idling the main looper commits the tab's fragment before the caller looks up its views.
        home.findViewById(R.id.pertask_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Name and version shown; the call dialog asks CALL_PHONE, then dials its number; logout. */
    @Test
    public void personTabCallsAndLogsOut() throws Exception {
        HomeActivity home = personTab("admin", "admin123");
        assertEquals("王建国", ((TextView) home.findViewById(R.id.rolename)).getText().toString());
        assertEquals("v1.0.0", ((TextView) home.findViewById(R.id.version)).getText().toString());

        // CALL_PHONE is denied so the dial path first has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL_PHONE);
        home.findViewById(R.id.calltoserver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The call dialog is the fragment tagged "", and its view holds both the number and the
        // call button.
        TextView number = home.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.tellphone);
        number.getRootView().findViewById(R.id.call).performClick();
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{CALL_PHONE}, asked.requestedPermissions);
        // The permission dialog's intent is taken off the queue so that the next one read is the
        // dial intent.
        shadowOf(home).getNextStartedActivity();   // the system's permission dialog
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dial URI is "tel:" followed by the number shown in the dialog.
        assertEquals("tel:" + number.getText(), dial.getDataString());

        Session.awaitRequests();   // the login's push subscription is in
        // A token is saved just before logout, so the check proves that logout writes "" over it.
        SharedPreference.SaveDatum(home, "", "a-refresh-token");
        home.findViewById(R.id.exit).performClick();
        assertEquals("", SharedPreference.getDatum(home, ""));
        assertTrue(home.isFinishing());
        // Logout finishes home and starts the login screen.
        assertTrue(Session.open(shadowOf(home).getNextStartedActivity()) instanceof LoginActivity);
        Session.awaitRequests();
        // After logout, the unsubscribe record for this device reads removed as false.
        assertTrue(Session.get("/lamp/auth/user/unsubscribe?sn=" + SystemUtil.getIMEI()).contains("\"removed\":false"));
    }

    /** The call dialog comes back after a rotation and still dials. */
    @Test
    public void callDialogSurvivesRotation() throws Exception {
        Session.start();
        // The controller is kept so the activity can be recreated the way a rotation does it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                Session.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "admin", "admin123")).setup();
        controller.get().findViewById(R.id.pertask_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.calltoserver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate gives a new activity instance, so the restored dialog is looked up on it, not
        // on the old one.
        HomeActivity home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.call).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(home).getNextStartedActivity().getAction());
    }

    /** The password is changed by the server's answer; eye icons reveal while pressed; back finishes. */
    @Test
    public void changePassword() throws Exception {
        HomeActivity home = personTab("north", "north123");
        home.findViewById(R.id.changepwd).performClick();
        ChangePwdActivity pwd = Session.open(shadowOf(home).getNextStartedActivity());
        try {
            assertEquals("修改密码成功", submit(pwd, "north123", "north456", "north456"));
            assertEquals("修改密码失败", submit(pwd, "north123", "north789", "north789"));   // old one no longer right
        } finally {
            assertEquals("修改密码成功", submit(pwd, "north456", "north123", "north123"));
        }

        int[] fields = {R.id.oldpwd, R.id.newpwd, R.id.surepwd};
        int[] eyes = {R.id.oldimg, R.id.newimg, R.id.sureimg};
        // Each eye reveals only its own field while pressed and masks it again on release, with
        // the icon changing from open to hide.
        for (int i = 0; i < 3; i++) {
            EditText field = pwd.findViewById(fields[i]);
            ImageView eye = pwd.findViewById(eyes[i]);
            eye.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            assertTrue(field.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            assertEquals(R.mipmap.open, shadowOf(eye.getDrawable()).getCreatedFromResId());
            eye.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
            assertEquals(R.mipmap.hide, shadowOf(eye.getDrawable()).getCreatedFromResId());
        }
        pwd.findViewById(R.id.pwdback).performClick();
        assertTrue(pwd.isFinishing());
    }

    /** Any empty field, or confirm differing from new, is refused with a toast and nothing is sent. */
    @Test
    public void changePasswordRefusesEmptyOrMismatched() throws Exception {
        Session.start();   // a request sent anyway would answer with a second toast (failure or 401)
        ChangePwdActivity pwd = Session.open(new Intent("android.intent.action.CHANGEPWD")
                .addCategory("android.intent.category.CHANGEPWD"));
        // Six cases: all fields empty, each field empty in turn while the others are set, and a
        // confirm that differs from the new password by one character.
        String[][] refused = {{"", "", ""}, {"", "north456", "north456"}, {"north123", "", ""},
                {"north123", "north456", ""}, {"north123", "", "north456"}, {"north123", "north456", "north457"}};
        for (String[] input : refused) {
            ShadowToast.reset();
            assertEquals(String.join("/", input), "检查密码输入是否正确", submit(pwd, input[0], input[1], input[2]));
            // Exactly one toast must show: the refusal, with no second one from a request being
            // answered.
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    /** Types the three fields, taps OK and returns the toast that answers. */
    private static String submit(ChangePwdActivity pwd, String old, String fresh, String confirm) throws Exception {
        // The toasts are reset so that the one returned comes from this submit and not from an
        // earlier one.
        ShadowToast.reset();
        ((EditText) pwd.findViewById(R.id.oldpwd)).setText(old);
        ((EditText) pwd.findViewById(R.id.newpwd)).setText(fresh);
        ((EditText) pwd.findViewById(R.id.surepwd)).setText(confirm);
        pwd.findViewById(R.id.changeok).performClick();
        // The test waits for any request the tap sent before it reads the answering toast.
        Session.awaitRequests();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        return MotionEvent.obtain(now, now, action, 5, 5, 0);
    }
}
