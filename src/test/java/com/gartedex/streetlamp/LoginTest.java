/*
 * Robolectric tests of login, each started with Session.start. They cover a successful login with
 * remember-me, a refused password followed by a permission request, a 401 that returns to login,
 * and back presses that finish every open screen. Login state is read from static fields on
 * HttpUtil and MqttMsgService. The saved refresh token is read from SharedPreference under the key
 * "".
 */
package com.gartedex.streetlamp;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.gartedex.streetlamp.db.SharedPreference;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.gartedex.streetlamp.util.HttpUtil;
import com.gartedex.streetlamp.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Remember-me ticked, right password: tokens, user, MQTT topic, push subscription, then home. */
    @Test
    public void rightPasswordOpensHome() throws Exception {
        Session.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Remember-me is ticked before logging in, so the refresh token is expected to be saved.
        login.findViewById(R.id.rembme).performClick();
        Intent next = Session.login(login, "admin", "admin123");
        assertEquals("android.intent.action.HOME", next.getAction());
        // The header for the other services is the token with a "Bearer " prefix.
        assertEquals("Bearer " + HttpUtil.token, HttpUtil.otherAuthorization);
        assertEquals("city_admin", HttpUtil.roleCode);
        assertEquals("王建国", HttpUtil.realName);
        assertArrayEquals(new String[]{"A/city_admin"}, MqttMsgService.topics);
        assertTrue(HttpUtil.rememberMe.length() > 0);
        // The token saved under key "" must equal the one held in HttpUtil.rememberMe.
        assertEquals(HttpUtil.rememberMe, SharedPreference.getDatum(login, ""));
        // After the login's background requests finish, the unsubscribe record for this device's
        // IMEI must report removed as true.
        Session.awaitRequests();
        assertTrue(Session.get("/lamp/auth/user/unsubscribe?sn=" + SystemUtil.getIMEI()).contains("\"removed\":true"));
        assertTrue(Session.open(next) instanceof HomeActivity);
    }

    /** A wrong password is refused; unticked saves ""; missing permissions are asked before home. */
    @Test
    public void wrongPasswordRefusedUntickedSavesNothingPermissionsAsked() throws Exception {
        // Session.start returns the application, and its shadow denies these three permissions, so
        // login has to ask for them.
        shadowOf(Session.start()).denyPermissions(ACCESS_FINE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A stale token is stored first, which proves that an unticked login overwrites it with
        // "".
        SharedPreference.SaveDatum(login, "", "an-old-refresh-token");
        ((EditText) login.findViewById(R.id.user)).setText("admin");
        ((EditText) login.findViewById(R.id.pwd)).setText("admin999");
        login.findViewById(R.id.login).performClick();
        // The test waits for the refusal toast before reading its text.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.pwd)).setText("admin123");
        login.findViewById(R.id.login).performClick();
        // With the right password but permissions denied, login asks for them before going on.
        Host.idleUntil(() -> shadowOf(login).getLastRequestedPermission() != null, 10000);
        PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        assertEquals("", SharedPreference.getDatum(login, ""));
        // so far only the system's permission dialog has opened, not home
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());
        // peek returns null, so nothing else, home included, has been started yet.
        assertNull(shadowOf(login).peekNextStartedActivity());
        int denied = PackageManager.PERMISSION_DENIED;
        // All three permissions are reported as denied. A failure toast is expected, and home
        // still opens.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用获取权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals("android.intent.action.HOME", shadowOf(login).getNextStartedActivity().getAction());
    }

    /** A 401 answer (here the dashboard's, with an expired token) takes the user to the login screen. */
    @Test
    public void expiredSessionGoesToLogin() throws Exception {
        Session.start();
        Intent next = Session.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "admin", "admin123");
        // The bearer header is overwritten after login, so the dashboard's first request is
        // answered with 401.
        HttpUtil.otherAuthorization = "Bearer expired";
        HomeActivity home = Session.open(next);
        Host.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(Session.open(shadowOf(home).getNextStartedActivity()) instanceof LoginActivity);
    }

    /** Back on home, then on login, sends FINISH, which finishes every open screen. */
    @Test
    public void backFinishesEveryScreen() throws Exception {
        Session.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HomeActivity home = Session.open(Session.login(login, "admin", "admin123"));
        // A third screen outside the login-home chain must also be finished.
        ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing() && home.isFinishing() && pwd.isFinishing());

        // In the second round, back on a fresh login screen must also finish another open screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RepairRecordActivity repair = Robolectric.buildActivity(RepairRecordActivity.class).setup().get();
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing() && repair.isFinishing());
    }
}
