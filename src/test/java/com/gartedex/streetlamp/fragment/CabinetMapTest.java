/*
 * Tests DevTaskFragment, the map tab of HomeActivity, which queries cabinets around the Baidu map
 * centre and draws a marker view for each new one. It keeps MqttMsgService.topics in step with the
 * drawn cabinets, plus a topic for the role. openMap logs in and waits for the first markers.
 * moveMap animates the map, and settle waits both for the marker list and for the app's HTTP calls
 * to drain, so each check sees a finished query. Other cases cover the search dialog's hits,
 * failed queries and fixes, a device fix for an account with no area, and the static icon,
 * distance and comparison helpers.
 */
package com.gartedex.streetlamp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.gartedex.streetlamp.HomeActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.Session;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.dialog.LookCabinet;
import com.gartedex.streetlamp.gson.CabinetBasic;
import com.gartedex.streetlamp.service.MqttMsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apphost.Host;

@RunWith(RobolectricTestRunner.class)
public class CabinetMapTest {

    /** Logs in, waits for the role area, opens the map tab and waits for its first markers. */
    public static DevTaskFragment openMap(String user, String password) throws Exception {
        final HomeActivity home = Session.home(user, password);
        // The first drain lets the role-area request end before the tab opens, so the map starts
        // at the area's centre.
        Session.awaitRequests();
        home.findViewById(R.id.devtask_layout).performClick();
        // HOMEFRAG holds whichever tab is showing, and the map tab takes that place
        // asynchronously.
        Host.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG") instanceof DevTaskFragment, 5000);
        final DevTaskFragment map = (DevTaskFragment) home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG");
        assertTrue(Host.idleUntil(() -> map.markers.size() > 0, 10000));
        // Waiting again after the markers appear ensures no query is still running when a test
        // starts moving the map.
        Session.awaitRequests();
        return map;
    }

    /** The cabinet ids of the markers, in drawing order, with their titles ("hit"/"unhit"). */
    private static String markers(DevTaskFragment map) {
        StringBuilder sb = new StringBuilder();
        for (Marker m : map.markers) {
            // Each marker carries its cabinet id in its extra-info bundle.
            sb.append(m.getExtraInfo().getString("id")).append(':').append(m.getTitle()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Waits until the markers are as expected and the query that drew them has ended (a move starts none before). */
    private static void settle(final DevTaskFragment map, final String expected) throws Exception {
        // The wait's result is not checked; the assertion after the drain reports the final list.
        Host.idleUntil(() -> markers(map).equals(expected), 5000);
        // Draining the HTTP calls ensures no query started by the move can still change the
        // markers.
        Session.awaitRequests();
        assertEquals(expected, markers(map));
    }

    private static void moveMap(DevTaskFragment map, double lat, double lon, float zoom, String expected) throws Exception {
        // The new centre and zoom start a query for the area around them once the map status
        // changes.
        map.baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(lat, lon)).zoom(zoom).build()));
        settle(map, expected);
    }

    private static int mapViews(DevTaskFragment map) {
        // The MapView's child count is the number of marker views attached to it.
        return ((MapView) map.getView().findViewById(R.id.bmapview)).getChildCount();
    }

    @Test
    public void mapCentresOnTheRoleAreaAndOpensATappedCabinet() throws Exception {
        DevTaskFragment map = openMap("admin", "admin123");
        MapStatus status = map.baiduMap.getMapStatus();
        // 30.21, 120.21 is the centre of the admin role area; an overlook of -40 tilts the map.
        assertEquals(30.21, status.target.latitude, 1e-9);
        assertEquals(120.21, status.target.longitude, 1e-9);
        assertEquals(-40f, status.overlook, 0f);
        // zoom 12 asks for 55 km around the centre: every located cabinet but C006 (at 0,0)
        assertEquals("C001:unhit C002:unhit C003:unhit C004:unhit C005:unhit", markers(map));
        // One child view per drawn marker.
        assertEquals(5, mapViews(map));
        // There is one SC topic per drawn cabinet, then the role topic A/ plus the role code.
        assertEquals(Arrays.asList("SC/C001", "SC/C002", "SC/C003", "SC/C004", "SC/C005", "A/city_admin"),
                Arrays.asList(MqttMsgService.topics));

        // zoom 19 (330 m) on C003: the others are removed; then on C001: only C001 is drawn anew
        moveMap(map, 30.1968, 120.2161, 19, "C003:unhit");
        moveMap(map, 30.2235, 120.2042, 19, "C001:unhit");
        // C003's view was removed, leaving only C001's view in the MapView.
        assertEquals(1, mapViews(map));
        // Topics follow the drawn markers: only C001 remains besides the role topic.
        assertEquals(Arrays.asList("SC/C001", "A/city_admin"), Arrays.asList(MqttMsgService.topics));
        // The marker view shows the cabinet name followed by its power in kW.
        assertEquals("北区1号配电柜 0.9kW", ((TextView) map.markerView.findViewById(R.id.cabinetname)).getText().toString());
        ImageView icon = map.markerView.findViewById(R.id.markerimg);
        assertEquals(R.mipmap.on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        MapView mapView = map.getView().findViewById(R.id.bmapview);
        // Tapping a marker view starts the cabinet screen with that cabinet's id and name.
        mapView.getChildAt(0).performClick();
        Intent cabinet = shadowOf(map.getActivity()).getNextStartedActivity();
        assertEquals("android.intent.action.CABINET", cabinet.getAction());
        assertEquals("C001", cabinet.getStringExtra("id"));
        assertEquals("北区1号配电柜", cabinet.getStringExtra("name"));
    }

    /** A refused or failed cabinet query, or a failed fix, leaves the map as it is; the next move queries again. */
    @Test
    public void failedQueryOrFixLeavesTheMapAndTheNextMoveQueries() throws Exception {
        DevTaskFragment map = openMap("admin", "admin123");
        String all = "C001:unhit C002:unhit C003:unhit C004:unhit C005:unhit";
        // A private constructor builds a BDLocation with chosen coordinates and type; the listener
        // must not recentre on this fix.
        Constructor<BDLocation> failed = BDLocation.class.getDeclaredConstructor(double.class, double.class, int.class);
        failed.setAccessible(true);
        map.new MyLocationListener().onReceiveLocation(failed.newInstance(Double.MIN_VALUE, Double.MIN_VALUE, 62));
        // After the failed fix, the centre is still the role area.
        assertEquals(30.21, map.baiduMap.getMapStatus().target.latitude, 1e-9);
        String address = NetAddress.getCabinetListAddr;
        // There are two failures: a path the server does not serve, and port 1, where the
        // connection is refused.
        for (String broken : new String[]{NetAddress.baseAddr + "/lamp/homePage/none", "http://127.0.0.1:1/x"}) {
            NetAddress.getCabinetListAddr = broken;
            // The expected markers are the five from zoom 12, so a failed query leaves the drawn
            // markers in place.
            moveMap(map, 30.1968, 120.2161, 19, all);
            // The address is restored inside the loop, so only this move sees the broken address.
            NetAddress.getCabinetListAddr = address;
            // Even though the markers stay, only the role topic is left after each failure.
            assertEquals("[A/city_admin]", Arrays.toString(MqttMsgService.topics));
        }
        assertEquals("获取控制柜列表失败", ShadowToast.getTextOfLatestToast());
        // With the address restored, the same move now queries and draws C003 alone.
        moveMap(map, 30.1968, 120.2161, 19, "C003:unhit");
    }

    @Test
    public void mapWithoutRoleAreaCentresOnTheDeviceFix() throws Exception {
        // The patrol account has no role area, so the map falls back to the last GPS fix set here.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.1968);
        fix.setLongitude(120.2161);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        DevTaskFragment map = openMap("patrol", "patrol123");
        // HomeActivity.lat stays 0, which shows that no role-area centre was used.
        assertEquals(0.0, HomeActivity.lat, 0.0);
        assertEquals(30.1968, map.baiduMap.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.2161, map.baiduMap.getMapStatus().target.longitude, 1e-9);
        assertEquals(5, map.markers.size());
        // Index 5 comes after the five cabinet topics and holds the patrol role topic.
        assertEquals("A/patrol", MqttMsgService.topics[5]);
    }

    @Test
    public void searchMarksCabinetsAndCancelRestoresThem() throws Exception {
        DevTaskFragment map = openMap("admin", "admin123");
        // Focusing the search field opens the LookCabinet dialog.
        map.lookDev.requestFocus();  // a tap focuses the field
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LookCabinet, 3000);
        LookCabinet look = (LookCabinet) ShadowDialog.getLatestDialog();
        assertTrue(look.isShowing());
        final RecyclerView list = look.findViewById(R.id.lookcabinetrecycler);
        look.searchContent.setText("北区");
        // Typing filters the list, and two cabinets match this text.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertEquals("北区2号配电柜", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.lookcabinetname)).getText().toString());

        // Choosing a result hides the dialog and centres the map on that cabinet.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(look.isShowing());
        assertEquals(30.2262, map.baiduMap.getMapStatus().target.latitude, 1e-9);
        // The chosen cabinet is redrawn last, with the title hit.
        settle(map, "C001:unhit C003:unhit C004:unhit C005:unhit C002:hit");
        assertEquals("北区2号配电柜", map.lookDev.getText().toString());
        assertEquals(View.VISIBLE, map.cancelHits.getVisibility());

        map.cancelHits.performClick();
        // A condition that is never true makes idleUntil idle the looper for the full 100 ms.
        Host.idleUntil(() -> false, 100);
        // Cancel turns hits back to unhit without removing markers, so the view count stays 5.
        assertEquals("C001:unhit C003:unhit C004:unhit C005:unhit C002:unhit", markers(map));
        assertEquals(5, mapViews(map));
        assertEquals(View.GONE, map.cancelHits.getVisibility());

        // "look" marks every listed cabinet and moves to the first
        map.lookDev.requestFocus();
        Host.idleUntil(() -> false, 100);
        assertTrue(look.isShowing());
        // C001's latitude, 30.2235, is where the map is expected to centre below.
        look.findViewById(R.id.look).performClick();
        settle(map, "C003:unhit C004:unhit C005:unhit C001:hit C002:hit");
        assertEquals(30.2235, map.baiduMap.getMapStatus().target.latitude, 1e-9);
        // The field shows the search text itself, not a cabinet name.
        assertEquals("北区", map.lookDev.getText().toString());

        // clear empties the field, clear-all the list, back hides the dialog
        map.lookDev.requestFocus();
        Host.idleUntil(() -> false, 100);
        View clear = look.findViewById(R.id.clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", look.searchContent.getText().toString());
        // The clear button hides once the field is empty.
        assertEquals(View.GONE, clear.getVisibility());
        look.findViewById(R.id.clearalarmresult).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        look.findViewById(R.id.lookcabinetback).performClick();
        assertFalse(look.isShowing());
    }

    private static CabinetBasic cab(String id, double lat, double lon) {
        CabinetBasic c = new CabinetBasic();
        c.setId(id);
        c.setLat(lat);
        c.setLon(lon);
        return c;
    }

    private static List<String> ids(Collection<CabinetBasic> cabinets) {
        List<String> ids = new ArrayList<>();
        for (CabinetBasic c : cabinets) {
            ids.add(c.getId());
        }
        return ids;
    }

    @Test
    public void markerIconZoomDistanceAndResultComparison() {
        // icon by main switch and state: off only when online, any closed switch wins
        assertEquals(R.mipmap.off, DevTaskFragment.getMakerImgId(0, 1));
        assertEquals(R.mipmap.on, DevTaskFragment.getMakerImgId(1, 1));
        assertEquals(R.mipmap.on, DevTaskFragment.getMakerImgId(1, 2));
        assertEquals(R.mipmap.broken, DevTaskFragment.getMakerImgId(0, 2));
        assertEquals(R.mipmap.maintenance, DevTaskFragment.getMakerImgId(0, 3));
        assertEquals(R.mipmap.offline, DevTaskFragment.getMakerImgId(0, 0));

        // zoom level to query distance in metres, upper bounds inclusive
        assertEquals(330, DevTaskFragment.zoomToDistance(19), 0);
        assertEquals(550, DevTaskFragment.zoomToDistance(18), 0);
        assertEquals(550, DevTaskFragment.zoomToDistance(17.5), 0);
        assertEquals(1100, DevTaskFragment.zoomToDistance(17), 0);
        assertEquals(22000, DevTaskFragment.zoomToDistance(12.5), 0);
        assertEquals(55000, DevTaskFragment.zoomToDistance(12), 0);
        assertEquals(275000, DevTaskFragment.zoomToDistance(9), 0);
        assertEquals(5500000, DevTaskFragment.zoomToDistance(5), 0);
        assertEquals(11000000, DevTaskFragment.zoomToDistance(3), 0);

        // old/new results: only cabinets at coordinates not shown before are drawn
        DevTaskFragment map = new DevTaskFragment();
        map.markers = new CopyOnWriteArrayList<>();
        List<CabinetBasic> none = new ArrayList<>();
        List<CabinetBasic> ab = Arrays.asList(cab("A", 30.1, 120.1), cab("B", 30.2, 120.2));
        List<CabinetBasic> bc = Arrays.asList(cab("B", 30.2, 120.2), cab("C", 30.3, 120.3));
        // Coming from an empty result, every cabinet is new.
        assertEquals(Arrays.asList("A", "B"), ids(map.lastNowPositionContrast(none, ab)));
        // B's coordinates were shown before, so only C is drawn.
        assertEquals(Arrays.asList("C"), ids(map.lastNowPositionContrast(ab, bc)));
        // Matching is by coordinates, not id: X at A's position is not drawn.
        assertEquals(Arrays.asList(), ids(map.lastNowPositionContrast(ab, Arrays.asList(cab("X", 30.1, 120.1)))));
        // An empty new result draws nothing.
        assertEquals(Arrays.asList(), ids(map.lastNowPositionContrast(ab, none)));
        // Both coordinates must match: a cabinet shown at 30.3, 120.2 does not cover C at 30.3,
        // 120.3, so C is drawn.
        assertEquals(Arrays.asList("C"), ids(map.lastNowPositionContrast(Arrays.asList(cab("C", 30.3, 120.2)), bc.subList(1, 2))));
    }
}
