/*
 * Robolectric tests of the home screen: switching tabs, the dashboard's figures and chart, and the
 * ratio picture chosen for each lamp-on percentage. Tests that need a logged-in user get one from
 * Session.home. They then read the same endpoints through Session.get, so expected values come
 * from the server's answers rather than being written into the test. assertTab checks the one
 * fragment tagged HOMEFRAG and the icon and text colour of all four tab buttons, and text reads a
 * TextView by id. Private dashboard methods are reached by reflection, either to force a reload or
 * to pick a picture directly.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartedex.streetlamp.fragment.AlarmTaskFragment;
import com.gartedex.streetlamp.fragment.DevTaskFragment;
import com.gartedex.streetlamp.fragment.HomeTaskFragment;
import com.gartedex.streetlamp.fragment.PerTaskFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import MNSDK.MNOpenSDK;
import apphost.Host;
import okhttp3.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The four arrays run in parallel, with index 0 to 3 being home, device, alarm and person.
     * assertTab relies on that shared order, so a new tab must take the same index in each array.
     */
    private static final int[] TAB_IMG = {R.id.hometask_img, R.id.devtask_img, R.id.alarmtask_img, R.id.pertask_img};
    private static final int[] TAB_TXT = {R.id.hometask_txt, R.id.devtask_txt, R.id.alarmtask_txt, R.id.pertask_txt};
    private static final int[] ICON_N = {R.mipmap.home_n, R.mipmap.device_n, R.mipmap.alarm_n, R.mipmap.person_n};
    private static final int[] ICON_S = {R.mipmap.home_s, R.mipmap.device_s, R.mipmap.alarm_s, R.mipmap.person_s};

    /** Each tab swaps its fragment into R.id.content under HOMEFRAG and lights only itself; area and video account fetched. */
    @Test
    public void tabsSwapFragmentsAndRecolour() throws Exception {
        // These are static fields, so they are set to zero first. The later checks then prove the
        // location was written during this test and was not left over from an earlier one.
        HomeActivity.lat = 0;
        HomeActivity.lon = 0;
        // The camera SDK's token is recorded before login, so the wait below can tell when a new
        // one has been fetched.
        MNOpenSDK.initWithKeyAndSecret(null, null, null);
        String oldCameraToken = MNOpenSDK.getAccessToken();
        HomeActivity home = Session.home("admin", "admin123");
        // Right after login, tab 0 must already be showing.
        assertTab(home, 0, HomeTaskFragment.class);
        int[] layouts = {R.id.hometask_layout, R.id.devtask_layout, R.id.alarmtask_layout, R.id.pertask_layout};
        Class<?>[] shown = {HomeTaskFragment.class, DevTaskFragment.class, AlarmTaskFragment.class, PerTaskFragment.class};
        // The order 1, 2, 3, 0 visits every tab and ends back on home, so switching back to an
        // earlier fragment is also checked.
        for (int tab : new int[]{1, 2, 3, 0}) {
            home.findViewById(layouts[tab]).performClick();
            // Idling the main looper commits the fragment transaction queued by the click before
            // findFragmentByTag runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertTab(home, tab, shown[tab]);
        }
        // The camera token comes from a network answer, so the test waits until it differs from
        // the starting one before it reads the SDK fields.
        Host.idleUntil(() -> !Objects.equals(oldCameraToken, MNOpenSDK.getAccessToken()), 10000);
        assertEquals(30.21, HomeActivity.lat, 1e-9);
        assertEquals(120.21, HomeActivity.lon, 1e-9);
        assertEquals("mnkey5f2c", MNOpenSDK.getAppKey());
        assertNotEquals(oldCameraToken, MNOpenSDK.getAccessToken());

        // A HOME intent with isPush set to "true" must open on tab 2, the alarm tab, instead of
        // tab 0.
        HomeActivity pushed = Robolectric.buildActivity(HomeActivity.class,
                new Intent("android.intent.action.HOME").putExtra("isPush", "true")).setup().get();
        assertTab(pushed, 2, AlarmTaskFragment.class);
    }

    /**
     * Fails unless the HOMEFRAG fragment has the given class and sits in R.id.content. Only index
     * tab may use its selected icon and #10daad; the other three must use the normal icon and
     * #8899a3. Drawables are compared by the resource id they were created from, read through
     * Robolectric's shadow. tab must be 0 to 3 for any button to count as selected.
     */
    private static void assertTab(HomeActivity home, int tab, Class<?> fragment) {
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG");
        assertEquals(fragment, shown.getClass());
        assertEquals(R.id.content, shown.getId());
        for (int i = 0; i < 4; i++) {
            ImageView img = home.findViewById(TAB_IMG[i]);
            assertEquals(i == tab ? ICON_S[i] : ICON_N[i], shadowOf(img.getDrawable()).getCreatedFromResId());
            TextView txt = home.findViewById(TAB_TXT[i]);
            assertEquals(Color.parseColor(i == tab ? "#10daad" : "#8899a3"), txt.getCurrentTextColor());
        }
    }

    /** The dashboard shows the server's lamp counts, ratio picture, energy sums and a 7-day stacked chart. */
    @Test
    public void dashboardShowsCountsEnergyAndChart() throws Exception {
        HomeActivity home = Session.home("admin", "admin123");
        BarChart chart = home.findViewById(R.id.mBarChart);
        TextView totalSave = home.findViewById(R.id.totalsave);
        TextView lights = home.findViewById(R.id.lights);
        // The test waits until the chart has data and both counters have moved off "0", which
        // shows that the dashboard's answers have been applied.
        Host.idleUntil(() -> chart.getData() != null && !"0".equals(totalSave.getText().toString())
                && !"0".equals(lights.getText().toString()), 10000);

        // Expected counts are fetched from the same endpoint, so the test passes for whatever data
        // the server holds.
        JsonObject count = JsonParser.parseString(Session.get("/lamp/homePage/getLampCount")).getAsJsonObject();
        assertEquals(count.get("light").getAsString(), text(home, R.id.lighton));
        assertEquals(count.get("total").getAsString(), text(home, R.id.lights));
        assertEquals(count.get("ratio").getAsString(), text(home, R.id.lgrate));
        assertEquals(R.mipmap.lgrate30_40, shadowOf(((ImageView) home.findViewById(R.id.animrateimage)).getDrawable())
                .getCreatedFromResId());   // admin: 11 of 28 lamps on, 39 %

        JsonObject sums = JsonParser.parseString(Session.get("/lamp/homePage/getNotWasteCount")).getAsJsonObject();
        // String.valueOf(double) is used because the screen is expected to show Java's double
        // form, for example 12 as "12.0".
        assertEquals(String.valueOf(sums.get("thisUse").getAsDouble()), text(home, R.id.monthpower));
        assertEquals(String.valueOf(sums.get("thisNotWaste").getAsDouble()), text(home, R.id.monthsave));
        assertEquals(String.valueOf(sums.get("use").getAsDouble()), text(home, R.id.totalpower));
        assertEquals(String.valueOf(sums.get("notWaste").getAsDouble()), text(home, R.id.totalsave));

        JsonObject week = JsonParser.parseString(Session.get("/lamp/homePage/getEnergyCount")).getAsJsonObject();
        JsonArray use = week.getAsJsonArray("use");
        JsonArray notWaste = week.getAsJsonArray("notWaste");
        // There is one stacked data set. In each BarEntry, y value 0 is use and y value 1 is
        // notWaste.
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        SimpleDateFormat day = new SimpleDateFormat("MM.dd");
        // Entry i is for i - 6 days from today, so i = 0 is six days ago and i = 6 is today, each
        // labelled MM.dd.
        for (int i = 0; i < 7; i++) {
            BarEntry bar = chart.getData().getDataSetByIndex(0).getEntryForIndex(i);
            assertEquals(use.get(i).getAsFloat(), bar.getYVals()[0], 1e-3);
            assertEquals(notWaste.get(i).getAsFloat(), bar.getYVals()[1], 1e-3);
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_YEAR, i - 6);
            assertEquals(day.format(date.getTime()), chart.getXAxis().getFormattedLabel(i));
        }

        // The chart is a view: a new answer changes it on the main thread only, not on OkHttp's.
        BarEntry shown = chart.getData().getDataSetByIndex(0).getEntryForIndex(0);
        // getHomeDatum is private, so it is called by reflection on the HOMEFRAG fragment to send
        // the dashboard requests again.
        Method reload = HomeTaskFragment.class.getDeclaredMethod("getHomeDatum");
        reload.setAccessible(true);
        reload.invoke(home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG"));
        Dispatcher dispatcher = Session.dispatcher();
        // The test polls OkHttp's dispatcher at most 500 times, 20 ms apart, which is about 10 s,
        // until no call is running or queued. The main looper is not idled meanwhile, so anything
        // posted to it has not run yet.
        for (int i = 0; i < 500 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        // The entry is still the same object: the answers are in, but the chart was not changed
        // from OkHttp's threads.
        assertSame(shown, chart.getData().getDataSetByIndex(0).getEntryForIndex(0));
        // A new entry appears only once idleUntil lets the main looper run.
        assertTrue(Host.idleUntil(() -> chart.getData().getDataSetByIndex(0).getEntryForIndex(0) != shown, 5000));
    }

    /** The lamp ratio picks one of twelve pictures: 0, bands of ten, 100; out of range keeps the last. */
    @Test
    public void ratioPictureBands() throws Exception {
        // No login is needed, because the picture is chosen by the private method alone.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeTaskFragment dashboard = (HomeTaskFragment) home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG");
        ImageView picture = home.findViewById(R.id.animrateimage);
        Method pick = HomeTaskFragment.class.getDeclaredMethod("animRatioImage", int.class);
        pick.setAccessible(true);
        // ratio and image are parallel arrays, with cases placed at band edges. For example, 9 and
        // 10 fall in different bands, 90 and 99 share lgrate90_99, and 101 expects lgrate100, the
        // picture already set by the 100 case.
        int[] ratio = {0, 1, 9, 10, 19, 20, 35, 40, 55, 60, 79, 80, 90, 99, 100, 101};
        int[] image = {R.mipmap.lgrate0, R.mipmap.lgrate1_10, R.mipmap.lgrate1_10, R.mipmap.lgrate10_20,
                R.mipmap.lgrate10_20, R.mipmap.lgrate20_30, R.mipmap.lgrate30_40, R.mipmap.lgrate40_50,
                R.mipmap.lgrate50_60, R.mipmap.lgrate60_70, R.mipmap.lgrate70_80, R.mipmap.lgrate80_90,
                R.mipmap.lgrate90_99, R.mipmap.lgrate90_99, R.mipmap.lgrate100, R.mipmap.lgrate100};
        for (int i = 0; i < ratio.length; i++) {
            pick.invoke(dashboard, ratio[i]);
            assertEquals("ratio " + ratio[i], image[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * A missing id gives a null view and throws NullPointerException on the cast call chain.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
