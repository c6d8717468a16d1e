package com.gartedex.streetlamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.util.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import apphost.Host;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Test helper: the app as a user meets it, with the stand-in server, broker and host running. */
public final class Session {
    private Session() {
    }

    /** Starts the server and the app's services; grants the runtime permissions the app asks for. */
    public static Application start() {
        Host.startServer();
        Host.startServices();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        return app;
    }

    /** Types user and password into the login screen, taps login and waits for the screen it opens. */
    public static Intent login(LoginActivity login, String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in as user from the launcher screen and opens the home screen that the login starts. */
    public static HomeActivity home(String user, String password) throws InterruptedException {
        start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = login(login, user, password);
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** Opens the activity an implicit intent resolves to, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
    }

    /** The dispatcher of the app's own OkHttp client. */
    public static Dispatcher dispatcher() throws Exception {
        Field client = HttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).dispatcher();
    }

    /** Idles the main looper until the app's own OkHttp client has no call left running. */
    public static void awaitRequests() throws Exception {
        Dispatcher dispatcher = dispatcher();
        Host.idleUntil(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0, 10000);
    }

    /** GETs a path of the stand-in server with the app's current token; returns the body. */
    public static String get(String path) throws IOException {
        Request request = new Request.Builder().url(NetAddress.baseAddr + path)
                .header("Authorization", HttpUtil.otherAuthorization).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
