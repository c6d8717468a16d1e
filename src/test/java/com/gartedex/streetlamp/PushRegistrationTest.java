package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.gartedex.streetlamp.Receiver.MiMessageReceiver;
import com.gartedex.streetlamp.gson.MobileInfoReq;
import com.gartedex.streetlamp.service.MyHmsMessageService;
import com.gartedex.streetlamp.util.SystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

/** J14 push registration: the Xiaomi regId and the HMS token reach the server's subscription. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @After
    public void forgetTokens() {
        MiMessageReceiver.regId = null;
        MyHmsMessageService.pushToken = "";
        MyApplication.pushToken = "";
    }

    @Test
    public void pushTokensAreSentWithTheLoginSubscription() throws Exception {
        Application app = Session.start();
        ShadowBuild.setBrand("Xiaomi");
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setCommandArguments(Collections.singletonList("mi-reg-0001"));
        MiMessageReceiver receiver = new MiMessageReceiver();
        receiver.onReceiveRegisterResult(app, result);
        receiver.onCommandResult(app, result);
        JsonObject subscription = subscriptionAfterLogin("admin", "admin123");
        assertEquals(3, subscription.get("brand").getAsInt());
        assertEquals("mi-reg-0001", subscription.get("pushToken").getAsString());
        assertEquals("city_admin", subscription.get("roleCode").getAsString());

        ShadowBuild.setBrand("HUAWEI");
        Robolectric.buildService(MyHmsMessageService.class).create().get().onNewToken("hms-token-0002");
        subscription = subscriptionAfterLogin("north", "north123");
        assertEquals(2, subscription.get("brand").getAsInt());
        assertEquals("hms-token-0002", subscription.get("pushToken").getAsString());
        assertEquals("north_maint", subscription.get("roleCode").getAsString());
    }

    /** J14 rules: brand codes and which token each brand sends. */
    @Test
    public void brandPicksTheTokenItSends() {
        MiMessageReceiver.regId = "mi-reg";
        ShadowBuild.setBrand("honor");
        MyApplication.pushToken = "app-token";
        assertEquals(2, MobileInfoReq.getMobileInfoReq().brand);
        assertEquals("app-token", MobileInfoReq.getMobileInfoReq().pushToken);
        MyHmsMessageService.pushToken = "hms-token";
        assertEquals("hms-token", MobileInfoReq.getMobileInfoReq().pushToken);
        MyHmsMessageService.pushToken = "";
        MyApplication.pushToken = "";
        assertEquals("", MobileInfoReq.getMobileInfoReq().pushToken);
        ShadowBuild.setBrand("XIAOMI");
        assertEquals(3, MobileInfoReq.getMobileInfoReq().brand);
        assertEquals("mi-reg", MobileInfoReq.getMobileInfoReq().pushToken);
        ShadowBuild.setBrand("samsung");
        assertEquals(0, MobileInfoReq.getMobileInfoReq().brand);
        assertNull(MobileInfoReq.getMobileInfoReq().pushToken);
    }

    /** Logs in from the login screen, then reads (and removes) what the server stored for this phone. */
    private static JsonObject subscriptionAfterLogin(String user, String password) throws Exception {
        Session.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
        Session.awaitRequests();
        String reply = Session.get("/lamp/auth/user/unsubscribe?sn=" + SystemUtil.getIMEI());
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("subscription");
    }
}
