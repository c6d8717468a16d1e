/*
 * Drives the alarm detail screen under Robolectric, reaching it two ways: by tapping the first row
 * of the current-alarm list after signing in, and by firing the ALARM intent with an Alarm that
 * carries only an id. Each test first waits through waitForDetail until the screen has filled in
 * its cabinet name and placed its map marker. Only then does it read text fields, badge labels and
 * colours, and the marker and map positions. The second test depends on fixture alarms 1014 and
 * 1015 and on cabinet C006 lying at 0,0.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.gartedex.streetlamp.cls.Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;

/** Alarm detail: fields, level and state badges, the cabinet's marker, back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailTest {

    @Test
    public void tappedAlarmShowsItsDetailAndCabinet() throws Exception {
        HomeActivity home = Session.home("admin", "admin123");
        home.findViewById(R.id.alarmtask_layout).performClick();
        // Six rows is page one; waitForList also counts the footer row, so it waits for 7 adapter
        // items.
        RecyclerView list = AlarmListTest.waitForList(home, R.id.cabinetNowRecycler, 6);
        AlarmListTest.row(list, 0).performClick();
        AlarmDetailActivity detail = Session.open(shadowOf(home).getNextStartedActivity());
        waitForDetail(detail);

        assertEquals("北区1号配电柜", text(detail, R.id.cabinet_detail));
        assertEquals("过流告警", text(detail, R.id.alarmname_detail));
        assertEquals("A相电流超过设定阈值，当前电流 40.2A，请检查回路负载是否异常", text(detail, R.id.alarmcontent_detail));
        // The occur time is the raw 14-digit server stamp, so only its shape is checked.
        assertTrue(text(detail, R.id.occurtime_detail).matches("\\d{14}"));
        assertBadge(detail, R.id.alarmlevel_detail, "一般", R.color.common);
        assertBadge(detail, R.id.alarmstatus_detail, "发生", R.color.error);
        // The marker stands at the cabinet and the map looks at it.
        assertEquals(30.2235, detail.marker.getPosition().latitude, 1e-9);
        assertEquals(120.2042, detail.marker.getPosition().longitude, 1e-9);
        assertEquals(30.2235, detail.baiduMap.getMapStatus().target.latitude, 1e-9);
        // The map view holds exactly one child, the marker for this alarm's cabinet.
        assertEquals(1, ((MapView) detail.findViewById(R.id.alarmbmapview)).getChildCount());

        detail.findViewById(R.id.alarmdetailback).performClick();
        assertTrue(detail.isFinishing());
        // Back only finishes the screen; no other screen is started in its place.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void badgesFollowLevelAndStateAndAnUnplacedCabinetIsToasted() throws Exception {
        Session.home("admin", "admin123");
        // 1015: level 2, recovered.
        AlarmDetailActivity recovered = openDetail("1015");
        assertBadge(recovered, R.id.alarmlevel_detail, "严重", R.color.serious);
        assertBadge(recovered, R.id.alarmstatus_detail, "恢复", R.color.common);
        // 1014: level 1, occurred, at cabinet C006 whose position is 0,0.
        AlarmDetailActivity unplaced = openDetail("1014");
        assertBadge(unplaced, R.id.alarmlevel_detail, "错误", R.color.error);
        assertBadge(unplaced, R.id.alarmstatus_detail, "发生", R.color.error);
        assertEquals("获取新建配电柜(未定位)配电柜位置失败", ShadowToast.getTextOfLatestToast());
        assertNotNull(unplaced.marker);
        assertEquals(0.0, unplaced.marker.getPosition().latitude, 0);
        // The marker is still placed at 0,0, but the map target stays at latitude 39.915 instead
        // of following it.
        assertEquals(39.915, unplaced.baiduMap.getMapStatus().target.latitude, 1e-9);
    }

    /** Opens the detail screen the way a list row does. */
    private static AlarmDetailActivity openDetail(String id) throws Exception {
        // Only the id is set, so every field the screen later shows must come from the screen's
        // own loading of that alarm.
        Alarm alarm = new Alarm();
        alarm.setId(id);
        Intent intent = new Intent("android.intent.action.ALARM").addCategory("android.intent.category.ALARM")
                .putExtra("alarm", alarm).putExtra("type", "detail");
        AlarmDetailActivity detail = Session.open(intent);
        waitForDetail(detail);
        return detail;
    }

    static void waitForDetail(AlarmDetailActivity detail) throws InterruptedException {
        // Waits up to 5000 ms for both the cabinet name and the marker; asserting the result makes
        // a timeout fail here rather than in a later, less clear check.
        assertTrue(Host.idleUntil(() -> text(detail, R.id.cabinet_detail).length() > 0 && detail.marker != null, 5000));
    }

    static String text(AlarmDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static void assertBadge(AlarmDetailActivity detail, int id, String label, int colour) {
        TextView badge = detail.findViewById(id);
        assertEquals(label, badge.getText().toString());
        // Compares against getColor of the resource, so the check follows whatever values the
        // colour resources define.
        assertEquals(detail.getColor(colour), badge.getCurrentTextColor());
    }
}
