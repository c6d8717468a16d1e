/*
 * Checks that the app's launcher intent resolves to LoginActivity. It also checks that the screen
 * it opens has user and password fields, a remember-me box and a visible login button.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        // setPackage limits the query to this app, so found.get(0) is its own launcher activity;
        // an empty list would throw here.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // instanceof also fails when findViewById returns null, so each line checks both that the
        // view exists and its type.
        assertTrue(login.findViewById(R.id.user) instanceof EditText);
        assertTrue(login.findViewById(R.id.pwd) instanceof EditText);
        assertTrue(login.findViewById(R.id.rembme) instanceof CheckBox);
        assertTrue(login.findViewById(R.id.login) instanceof Button);
        assertTrue(login.findViewById(R.id.login).isShown());
    }
}
