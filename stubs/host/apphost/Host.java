// The host's part that Android itself plays on a phone, played here under Robolectric: it starts the
// stand-in lamp server, binds Paho's MqttService for bindService, creates the services that the app
// starts, and idles the main looper while answers arrive from OkHttp and Paho threads.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.support.v4.content.LocalBroadcastManager;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import lampserver.LampServer;

public final class Host {
    private static LampServer server;

    private Host() {
    }

    /** Starts the stand-in lamp server on the port the settings point at (system property lamp.port). */
    public static synchronized void startServer() {
        if (server != null) {
            return;
        }
        try {
            server = LampServer.start(Integer.getInteger("lamp.port", 0));
        } catch (UncheckedIOException alreadyServing) {
            // another sandbox of this JVM serves that port already
        }
    }

    /** Wires Paho's service for bindService and creates every service the application started. */
    public static void startServices() {
        // A new process of the app starts with a new LocalBroadcastManager: Paho's clients of an
        // earlier test (the same client handle) must not answer this one's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        MqttService mqttService = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), mqttService.onBind(new Intent(app, MqttService.class)));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Paho's service is the one already created for the binding above
            if (!started.getComponent().getClassName().equals(MqttService.class.getName())) {
                startService(started);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the paused main looper until cond holds or timeoutMs passes; returns cond. */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
