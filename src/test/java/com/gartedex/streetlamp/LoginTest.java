package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartedex.streetlamp.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void rightPasswordOpensHome() throws Exception {
        Session.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = Session.login(login, "admin", "admin123");
        assertNotNull(next);
        assertEquals("android.intent.action.HOME", next.getAction());
        assertTrue(HttpUtil.otherAuthorization.startsWith("Bearer "));
        assertEquals("city_admin", HttpUtil.roleCode);
        HomeActivity home = Session.open(next);
        assertNotNull(home);
    }
}
