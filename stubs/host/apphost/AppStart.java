// The start of the app in its host: Robolectric creates MyApplication and the launcher activity from
// the manifest, with the settings (pom.xml's surefire properties) pointing at the stand-in server and
// broker, and saves a screenshot of the first screen as target/start-screen.png.
package apphost;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.startServer();
        Host.startServices();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
        Host.idleUntil(() -> false, 1000);
        assertNotNull(activity.getWindow().getDecorView());
        System.out.println("start screen: " + Host.screenshot(activity, "target/start-screen.png").getAbsolutePath());
    }
}
