/*
 * Drives the cabinet screen and what it leads to: the lamp list, the cabinet, loop and environment
 * tabs, a lamp's detail screen, and the video tab with its live view, playback and full screen.
 * Most tests reach the screen as a user does. They sign in as admin, open the map, tap the marker
 * whose extra info carries the cabinet id and capture the intent that the tap starts. Readings
 * arrive asynchronously, so each check first waits with Host.idleUntil until a view shows a value.
 * Live video is judged by drawing the player view into a bitmap and reading one pixel.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.gartedex.streetlamp.fragment.CabinetMapTest;
import com.gartedex.streetlamp.fragment.DevTaskFragment;
import com.gartedex.streetlamp.fragment.Video;
import com.gartedex.streetlamp.gson.Light;
import com.gartedex.streetlamp.service.MqttMsgService;
import com.mn.bean.restfull.DeviceInfoBean;
import com.mn.bean.restfull.DevicesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import MNSDK.MNOpenSDK;
import MNSDK.inface.MNKitInterface;
import apphost.Host;

/**
 * Native graphics mode makes views draw real pixels into a bitmap, which the live-view checks
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CabinetScreenTest {

    /** Logs in as admin, waits for the camera account, taps the map marker of the cabinet; returns the intent it starts. */
    private static Intent tapMarker(String id) throws Exception {
        DevTaskFragment map = CabinetMapTest.openMap("admin", "admin123");
        // Waits up to 10 s for the camera SDK to be bound to this application and to hold an
        // access token, since the video checks need both.
        Host.idleUntil(() -> MNOpenSDK.mContext == RuntimeEnvironment.getApplication()
                && MNOpenSDK.getAccessToken() != null, 10000);
        MapView mapView = map.getView().findViewById(R.id.bmapview);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Every map child's tag is a Marker whose extra info bundle carries the cabinet id
            // under "id"; the child that matches is clicked.
            if (id.equals(((Marker) mapView.getChildAt(i).getTag()).getExtraInfo().getString("id"))) {
                mapView.getChildAt(i).performClick();
            }
        }
        // Takes the intent the click started, or null if nothing was started.
        return shadowOf(map.getActivity()).getNextStartedActivity();
    }

    private static CabinetActivity openCabinet(String id) throws Exception {
        final CabinetActivity cabinet = Session.open(tapMarker(id));
        final RecyclerView lamps = cabinet.findViewById(R.id.lightsRecyler);
        // The lamp list counts as ready once it has an adapter and at least one laid-out row.
        assertTrue(Host.idleUntil(() -> lamps.getAdapter() != null && lamps.getChildCount() > 0, 5000));
        return cabinet;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the tab's view shows a reading instead of the layout's "--". */
    private static void awaitReading(final View root, final int id) throws Exception {
        // "--" is the layout's placeholder; the wait gives up after 5000 ms.
        assertTrue(Host.idleUntil(() -> root.findViewById(id) != null && !text(root, id).equals("--"), 5000));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String lampRow(CabinetActivity cabinet, int position) {
        RecyclerView lamps = cabinet.findViewById(R.id.lightsRecyler);
        lamps.scrollToPosition(position);
        // Measuring and laying out the list at its current size binds the scrolled-to row at once,
        // without idling the looper.
        lamps.measure(View.MeasureSpec.makeMeasureSpec(lamps.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lamps.getHeight(), View.MeasureSpec.EXACTLY));
        lamps.layout(lamps.getLeft(), lamps.getTop(), lamps.getRight(), lamps.getBottom());
        View row = lamps.findViewHolderForAdapterPosition(position).itemView;
        // The on/off icon is recognised by the resource it was created from: " on" for lightson, "
        // off" for lightsoff, " ?" otherwise, giving for example "01 139.36(W) 开 on".
        int icon = shadowOf(((ImageView) row.findViewById(R.id.onoffimage)).getDrawable()).getCreatedFromResId();
        return text(row, R.id.num) + " " + text(row, R.id.power) + " " + text(row, R.id.status)
                + (icon == R.mipmap.lightson ? " on" : icon == R.mipmap.lightsoff ? " off" : " ?");
    }

    /** Taps play until the device lookup has ended (before, a toast asks to wait), then checks the live picture. */
    private static void playLive(final View play, View player) throws Exception {
        assertTrue(Host.idleUntil(() -> {
            // Each retry clicks again; the play button hides only once play has really started,
            // while a click during the device lookup just shows a toast.
            play.performClick();
            return play.getVisibility() == View.GONE;
        }, 5000));
        Bitmap frame = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(frame));
        // The test expects this exact grey at pixel (2,2) while live plays; the lamp test expects
        // it gone once the screen is destroyed.
        assertEquals(Color.rgb(32, 32, 32), frame.getPixel(2, 2));
    }

    @Test
    public void cabinetScreenShowsLampsAndTabs() throws Exception {
        CabinetActivity cabinet = openCabinet("C001");
        assertEquals("北区1号配电柜", text(cabinet, R.id.cabinettitle));
        // Opening the cabinet leaves MqttMsgService.topics holding exactly these three topics, in
        // this order.
        assertEquals(Arrays.asList("L/C001", "C/C001", "A/city_admin"), Arrays.asList(MqttMsgService.topics));
        // C001 has six lamps; rows 0 and 4 show one lit lamp and one dark lamp.
        assertEquals(6, cabinet.adapter.getItemCount());
        assertEquals("01 139.36(W) 开 on", lampRow(cabinet, 0));
        assertEquals("05 0.0(W) 关 off", lampRow(cabinet, 4));
        View tab = cabinet.findViewById(R.id.cabinetfrag);
        awaitReading(tab, R.id.runmode);
        assertEquals("11.58", text(cabinet, R.id.nowelec));
        assertEquals("358.45", text(cabinet, R.id.cabinettotalelec));
        // Readings are joined into one string, so a single failure shows every field at once.
        assertEquals("开 80.0% 220.07 221.39 220.5 1.68 0.65 1.69 0.89 智能", text(tab, R.id.mainswitch) + " "
                + text(tab, R.id.intensity) + " " + text(tab, R.id.ua) + " " + text(tab, R.id.ub) + " "
                + text(tab, R.id.uc) + " " + text(tab, R.id.ia) + " " + text(tab, R.id.ib) + " "
                + text(tab, R.id.ic) + " " + text(tab, R.id.activepower) + " " + text(tab, R.id.runmode));

        cabinet.findViewById(R.id.loopinfo).performClick();
        final ViewGroup loops = cabinet.findViewById(R.id.cabinetfrag);
        assertTrue(Host.idleUntil(() -> loops.findViewById(R.id.loopcontainer) != null
                && ((ViewGroup) loops.findViewById(R.id.loopcontainer)).getChildCount() == 2, 5000));
        ViewGroup buttons = loops.findViewById(R.id.loopcontainer);
        assertEquals("回路1 回路2", ((Button) buttons.getChildAt(0)).getText() + " " + ((Button) buttons.getChildAt(1)).getText());
        assertEquals("开 80.0% 221.88 1.93 0.42", text(loops, R.id.loopswitch) + " " + text(loops, R.id.loopintensity)
                + " " + text(loops, R.id.outvol) + " " + text(loops, R.id.outcurr) + " " + text(loops, R.id.outpower));
        // The second button switches the shown readings to loop 2.
        buttons.getChildAt(1).performClick();
        assertEquals("222.84 2.09 0.46", text(loops, R.id.outvol) + " " + text(loops, R.id.outcurr) + " " + text(loops, R.id.outpower));

        cabinet.findViewById(R.id.enviroparam).performClick();
        final View env = cabinet.findViewById(R.id.cabinetfrag);
        // The environment tab is ready once humidity leaves its placeholder.
        awaitReading(env, R.id.humidity);
        assertEquals("120.0 21.17 46.77% 关 关", text(env, R.id.sunshine) + " " + text(env, R.id.temperature) + " "
                + text(env, R.id.humidity) + " " + text(env, R.id.doorback) + " " + text(env, R.id.doorfront));
    }

    @Test
    public void loopButtonsSelectTheirLoop() throws Exception {
        CabinetActivity cabinet = openCabinet("C001");
        cabinet.findViewById(R.id.loopinfo).performClick();
        assertTrue(Host.idleUntil(() -> cabinet.findViewById(R.id.loopcontainer) != null
                && ((ViewGroup) cabinet.findViewById(R.id.loopcontainer)).getChildCount() == 2, 5000));
        ViewGroup buttons = cabinet.findViewById(R.id.loopcontainer);
        Button first = (Button) buttons.getChildAt(0);
        Button second = (Button) buttons.getChildAt(1);
        int lit = Color.parseColor("#10daad");
        int grey = Color.parseColor("#8899a3");
        // The selected loop's button text is lit and the other grey; the first loop is selected
        // when the tab opens.
        assertEquals(Arrays.asList(lit, grey), Arrays.asList(first.getCurrentTextColor(), second.getCurrentTextColor()));
        second.performClick();
        assertEquals(Arrays.asList(grey, lit), Arrays.asList(first.getCurrentTextColor(), second.getCurrentTextColor()));
        assertEquals("222.84", text(cabinet, R.id.outvol));
        first.performClick();
        assertEquals(Arrays.asList(lit, grey), Arrays.asList(first.getCurrentTextColor(), second.getCurrentTextColor()));
        assertEquals("221.88", text(cabinet, R.id.outvol));
    }

    @Test
    public void lampRowOpensThatLampsDetailAndVideo() throws Exception {
        CabinetActivity cabinet = openCabinet("C001");
        RecyclerView lamps = cabinet.findViewById(R.id.lightsRecyler);
        lamps.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(cabinet).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(cabinet).getNextStartedActivity();
        // The tapped row passes its Light as a serializable extra.
        assertEquals("C001-L01", ((Light) next.getSerializableExtra("light")).getId());
        // Resolving through the package manager checks that the intent's action and category lead
        // to LightDetailActivity.
        assertEquals(LightDetailActivity.class.getName(), cabinet.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // Built with a controller so the test can drive pause, stop and destroy itself later.
        ActivityController<LightDetailActivity> screen = Robolectric.buildActivity(LightDetailActivity.class, next).setup();
        LightDetailActivity lamp = screen.get();
        assertEquals("北区1号配电柜 01号灯", text(lamp, R.id.lightname));
        assertEquals("开 80.0 219.94 0.63 139.36 4000.0 35.81 正常", text(lamp, R.id.ldlock) + " "
                + text(lamp, R.id.lgintensity) + " " + text(lamp, R.id.lgv) + " " + text(lamp, R.id.lgc) + " "
                + text(lamp, R.id.lgp) + " " + text(lamp, R.id.lgcolor) + " " + text(lamp, R.id.lgtem) + " "
                + text(lamp, R.id.lginclination));
        MNOpenSDK.setP2pPreLinkState(lamp, false);   // live plays with the SDK's pre-link preference off too
        playLive(lamp.findViewById(R.id.lgstopplay), lamp.findViewById(R.id.mnlg_play_control));
        assertEquals(View.GONE, lamp.findViewById(R.id.lgcabinetnovideo).getVisibility());

        // The system back key finishes the screen; once it is destroyed the live view has stopped.
        lamp.onBackPressed();
        assertTrue(lamp.isFinishing());
        // The pixel is read only after the full teardown, since destruction is what the live
        // view's stop is checked against.
        screen.pause().stop().destroy();
        View player = lamp.findViewById(R.id.mnlg_play_control);
        Bitmap frame = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(frame));
        assertNotEquals(Color.rgb(32, 32, 32), frame.getPixel(2, 2));
    }

    @Test
    public void videoTabPlaysLiveOpensPlaybackAndGoesFullScreen() throws Exception {
        ActivityController<CabinetActivity> controller = Robolectric.buildActivity(CabinetActivity.class, tapMarker("C001")).setup();
        CabinetActivity cabinet = controller.get();
        // The SDK must carry the app key the app set, and the domain given by the
        // streetlamp.cameraDomain system property.
        assertEquals("mnkey5f2c", MNOpenSDK.getAppKey());
        assertEquals(System.getProperty("streetlamp.cameraDomain"), MNOpenSDK.getDomain());
        // Live plays with the SDK's pre-link preference off too.
        MNOpenSDK.setP2pPreLinkState(cabinet, false);
        cabinet.findViewById(R.id.video).performClick();
        Host.idleUntil(() -> cabinet.findViewById(R.id.stopplay) != null, 3000);
        playLive(cabinet.findViewById(R.id.stopplay), cabinet.findViewById(R.id.mn_play_control));
        assertEquals(View.GONE, cabinet.findViewById(R.id.cabinetnovideo).getVisibility());
        // The device lookup's answer still finds its callback after a garbage collection.
        String[] found = new String[1];
        ((Video) cabinet.getSupportFragmentManager().findFragmentByTag("CABINETFRAG")).getDeviceBySn("MN1000001",
                MNOpenSDK.getAccessToken(), new MNKitInterface.GetDevceBySnCallBack() {
                    public void onGetDevceBySnSuc(DeviceInfoBean response) {
                        found[0] = response.getDevice().getSn();
                    }

                    public void onGetDevceBySnFailed(String msg) {
                        found[0] = msg;
                    }
                }, null);
        // Forcing a collection while the lookup is pending checks that the callback passed above
        // stays reachable until it answers; the one-element array lets the anonymous class hand
        // its result back.
        System.gc();
        assertTrue(Host.idleUntil(() -> found[0] != null, 5000));
        assertEquals("MN1000001", found[0]);

        cabinet.findViewById(R.id.full).performClick();
        // The full button requests landscape; the rotation itself is simulated by changing
        // qualifiers and calling configurationChange.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cabinet.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the four parts and the full button hide, unfull shows, and the window takes
        // FLAG_FULLSCREEN.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE),
                Arrays.asList(cabinet.part1.getVisibility(), cabinet.part2.getVisibility(), cabinet.part3.getVisibility(),
                        cabinet.part4.getVisibility(), cabinet.findViewById(R.id.full).getVisibility(),
                        cabinet.findViewById(R.id.unfull).getVisibility()));
        assertNotEquals(0, cabinet.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cabinet.findViewById(R.id.unfull).performClick();
        // Unfull reverses it all: portrait is requested, the parts and the full button return,
        // unfull hides, and the fullscreen flag is cleared.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, cabinet.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
                Arrays.asList(cabinet.part1.getVisibility(), cabinet.part2.getVisibility(), cabinet.part3.getVisibility(),
                        cabinet.part4.getVisibility(), cabinet.findViewById(R.id.full).getVisibility(),
                        cabinet.findViewById(R.id.unfull).getVisibility()));
        assertEquals(0, cabinet.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cabinet.findViewById(R.id.playback).performClick();
        Intent playback = shadowOf(cabinet).getNextStartedActivity();
        // Playback receives the camera's DevicesBean, here with serial MN1000001.
        assertEquals("MN1000001", ((DevicesBean) playback.getSerializableExtra("DevicesBean")).getSn());
        Activity player = Session.open(playback);
        assertEquals("com.mn.player.MNTfCardPlayActivity", player.getClass().getName());
        // The playback screen's first content child shows the device serial.
        assertEquals("MN1000001", textOf(player));

        // a cabinet without camera: a toast and the no-video picture
        CabinetActivity noCamera = Session.open(new Intent("android.intent.action.CABINET")
                .addCategory("android.intent.category.CABINET").putExtra("id", "C004").putExtra("name", "南区2号配电柜"));
        // C004 is opened directly by intent with id and name extras; its video tab gets no device
        // serial, so a toast and the no-video image appear.
        noCamera.findViewById(R.id.video).performClick();
        assertTrue(Host.idleUntil(() -> noCamera.findViewById(R.id.cabinetnovideo) != null
                && noCamera.findViewById(R.id.cabinetnovideo).getVisibility() == View.VISIBLE, 5000));
        assertEquals("获取设备SN号失败", ShadowToast.getTextOfLatestToast());
    }

    private static String textOf(Activity activity) {
        // Reads the first child of the content view as a TextView.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
