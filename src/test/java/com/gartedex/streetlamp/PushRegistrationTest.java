/*
 * Checks how push tokens reach the login subscription. MyApplication is created and started by
 * hand under a faked Build brand, and MiPush or HMS registration then fills a static token. After
 * login, the server's record for this phone is read back through an unsubscribe call. That record
 * must hold the token, the brand code and the role code. A second test pins how MobileInfoReq maps
 * brands to codes and picks the token it sends. Tokens live in static fields, so forgetTokens
 * resets them after each test.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.gartedex.streetlamp.Receiver.MiMessageReceiver;
import com.gartedex.streetlamp.gson.MobileInfoReq;
import com.gartedex.streetlamp.service.MyHmsMessageService;
import com.gartedex.streetlamp.util.SystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import apphost.Host;

/** Push registration: the app started on a Xiaomi or Huawei phone registers, and the login's subscription carries its token. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @After
    public void forgetTokens() {
        MiMessageReceiver.regId = null;
        MyHmsMessageService.pushToken = "";
        // Reset to empty strings rather than null, matching the empty-token case that
        // brandPicksTheTokenItSends checks.
        MyApplication.pushToken = "";
    }

    @Test
    public void pushTokensAreSentWithTheLoginSubscription() throws Exception {
        Session.start();
        startAppOn("Xiaomi");
        // Registration finishes asynchronously; regId becomes non-null once the MiPush receiver
        // gets its id.
        assertTrue(Host.idleUntil(() -> MiMessageReceiver.regId != null, 5000));
        JsonObject subscription = subscriptionAfterLogin("admin", "admin123");
        // Code 3 is what MobileInfoReq gives Xiaomi brands; the role code comes from the admin
        // account.
        assertEquals(3, subscription.get("brand").getAsInt());
        assertEquals(MiMessageReceiver.regId, subscription.get("pushToken").getAsString());
        assertEquals("city_admin", subscription.get("roleCode").getAsString());

        // The regId from the first start is still set, so the token check below shows that the
        // Huawei branch sends MyApplication's token instead.
        startAppOn("HUAWEI");
        assertTrue(Host.idleUntil(() -> MyApplication.pushToken.length() > 0, 5000));
        subscription = subscriptionAfterLogin("north", "north123");
        assertEquals(2, subscription.get("brand").getAsInt());
        assertEquals(MyApplication.pushToken, subscription.get("pushToken").getAsString());
        assertEquals("north_maint", subscription.get("roleCode").getAsString());
    }

    /** Brand codes and which token each brand sends. */
    @Test
    public void brandPicksTheTokenItSends() {
        MiMessageReceiver.regId = "mi-reg";
        // honor maps to the same code 2 as HUAWEI, and XIAOMI below maps like Xiaomi, so letter
        // case does not matter.
        ShadowBuild.setBrand("honor");
        MyApplication.pushToken = "app-token";
        assertEquals(2, MobileInfoReq.getMobileInfoReq().brand);
        assertEquals("app-token", MobileInfoReq.getMobileInfoReq().pushToken);
        // When both are set, MyHmsMessageService's token is sent in place of MyApplication's.
        MyHmsMessageService.pushToken = "hms-token";
        assertEquals("hms-token", MobileInfoReq.getMobileInfoReq().pushToken);
        MyHmsMessageService.pushToken = "";
        MyApplication.pushToken = "";
        // With both tokens empty, an empty string is sent, not null.
        assertEquals("", MobileInfoReq.getMobileInfoReq().pushToken);
        ShadowBuild.setBrand("XIAOMI");
        assertEquals(3, MobileInfoReq.getMobileInfoReq().brand);
        assertEquals("mi-reg", MobileInfoReq.getMobileInfoReq().pushToken);
        ShadowBuild.setBrand("samsung");
        assertEquals(0, MobileInfoReq.getMobileInfoReq().brand);
        // Any other brand gets code 0 and no token.
        assertNull(MobileInfoReq.getMobileInfoReq().pushToken);
    }

    /** Creates and starts MyApplication as Android does for a new process of the app on a phone of that brand. */
    private static void startAppOn(String brand) {
        ShadowBuild.setBrand(brand);
        // A fresh instance rather than the Robolectric application, so onCreate runs its push
        // registration again.
        MyApplication app = new MyApplication();
        // Application.attach is not public; calling it gives the new instance the real base
        // context before onCreate, as the framework does.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
    }

    /** Logs in from the login screen, then reads (and removes) what the server stored for this phone. */
    private static JsonObject subscriptionAfterLogin(String user, String password) throws Exception {
        Session.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
        Session.awaitRequests();
        // The unsubscribe endpoint is keyed by this device's IMEI, so the next login's
        // subscription is not mixed with this one.
        String reply = Session.get("/lamp/auth/user/unsubscribe?sn=" + SystemUtil.getIMEI());
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("subscription");
    }
}
