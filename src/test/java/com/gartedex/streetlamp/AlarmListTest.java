/*
 * Exercises the current and history alarm lists on the home screen's alarm tab. It covers loading
 * pages as the list is scrolled to its end, pull to refresh, a failed page load and its retry, and
 * filtering history by cabinet. It also covers a late answer arriving after the tab is left, and
 * where paging stops. Each list holds one footer row after its alarms, so the helpers wait for an
 * adapter count of rows plus one and read the footer's spinner to tell whether more pages are
 * expected. Rows are read by scrolling a position into view and idling the main looper until its
 * view holder exists.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartedex.streetlamp.cls.Alarm;
import com.gartedex.streetlamp.cls.NetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apphost.Host;

/** Current and history alarms: paging by scrolling, refresh, filter, tap to detail. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    @Test
    public void currentAlarmsPageAsTheUserScrolls() throws Exception {
        HomeActivity home = Session.home("admin", "admin123");
        home.findViewById(R.id.alarmtask_layout).performClick();
        // Page one: 6 alarms plus the footer.
        RecyclerView list = waitForList(home, R.id.cabinetNowRecycler, 6);
        // 14 current alarms, newest first: 1001 (level 0), 1002 (level 1), 1003 (level 2).
        assertEquals("一般", text(list, 0, R.id.alarmlevel_short));
        assertEquals(home.getColor(R.color.common), badgeColour(list, 0));
        assertEquals("错误", text(list, 1, R.id.alarmlevel_short));
        assertEquals("严重", text(list, 2, R.id.alarmlevel_short));
        assertEquals(home.getColor(R.color.error), badgeColour(list, 1));
        assertEquals(home.getColor(R.color.serious), badgeColour(list, 2));
        assertEquals("北区1号配电柜", text(list, 0, R.id.cabinet_short));
        assertTrue(text(list, 0, R.id.alarmtime_short).matches("\\d{14}"));
        // Row 0's content is cut to its first 20 characters with "..." added; row 1's content is
        // exactly 20 characters, so nothing is cut.
        assertEquals("报警内容: A相电流超过设定阈值，当前电流 40.2...", text(list, 0, R.id.alarmcontent_short));
        assertEquals("B相电压低于下限，当前电压 175.6V", text(list, 1, R.id.alarmcontent_short));
        // The footer spinner shows while further pages are expected.
        assertEquals(View.VISIBLE, footerSpinner(list));

        // Two scrolls to the end load pages two and three, taking the list to 12 and then 14 rows,
        // the last page holding the remaining 2.
        scrollToEnd(list);
        waitForRows(list, 12);
        scrollToEnd(list);
        waitForRows(list, 14);
        assertEquals("新建配电柜(未定位)", text(list, 13, R.id.cabinet_short));
        assertEquals(View.GONE, footerSpinner(list));
        scrollToEnd(list);
        Session.awaitRequests();
        // Scrolling past the last page adds nothing: once requests have finished, the count stays
        // at 14 rows plus the footer, 15.
        assertEquals(15, list.getAdapter().getItemCount());

        // Pull to refresh shows page 1 again, and scrolling then pages on from page 2.
        pullToRefresh(home.findViewById(R.id.swipenowalarm), list);
        // After the refresh only page one's six rows remain.
        waitForRows(list, 6);
        // A scroll load that fails is told, and the next scroll asks for that page again.
        String pageAddress = NetAddress.getNowAlarm;
        // Port 1 on the loopback address refuses the connection, so the next page request fails;
        // this works because the request is built from this static field at the time of the
        // scroll.
        NetAddress.getNowAlarm = "http://127.0.0.1:1/lamp/alarm/alarm/page";
        scrollToEnd(list);
        assertTrue(Host.idleUntil(() -> "获取当前告警失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Lets the failed request finish before the address is put back.
        Session.awaitRequests();
        NetAddress.getNowAlarm = pageAddress;
        scrollToEnd(list);
        waitForRows(list, 12);
        // Row 6 is the first row of page two, showing that the retry asked for page two again
        // rather than skipping it.
        assertEquals("北区2号配电柜", text(list, 6, R.id.cabinet_short));

        row(list, 0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("android.intent.action.ALARM", detail.getAction());
        assertEquals("detail", detail.getStringExtra("type"));
        // The tapped row hands its Alarm to the detail screen as a serializable extra.
        assertEquals("1001", ((Alarm) detail.getSerializableExtra("alarm")).getId());
    }

    @Test
    public void historyAlarmsPageAndFilterByCabinet() throws Exception {
        HomeActivity home = Session.home("admin", "admin123");
        home.findViewById(R.id.alarmtask_layout).performClick();
        // The history button exists only once the alarm tab's view is built, so its appearance is
        // awaited before the click.
        Host.idleUntil(() -> home.findViewById(R.id.historyalarms) != null, 2000);
        home.findViewById(R.id.historyalarms).performClick();
        RecyclerView list = waitForList(home, R.id.cabinethistoryrecycler, 6);
        // The no-record image stays hidden while the list has alarms.
        assertEquals(View.GONE, home.findViewById(R.id.norecord).getVisibility());
        assertEquals("A相电流超过设定阈值，当前电流 40.2...", text(list, 0, R.id.alarmcontent_short));
        scrollToEnd(list);
        waitForRows(list, 12);

        View filter = home.findViewById(R.id.screenalarm);
        // The cabinet filter panel starts hidden, and the screen image button opens it.
        assertEquals(View.GONE, filter.getVisibility());
        home.findViewById(R.id.screenimage).performClick();
        assertEquals(View.VISIBLE, filter.getVisibility());
        ((EditText) home.findViewById(R.id.screenalarm_name)).setText("北区1");
        RecyclerView found = home.findViewById(R.id.screenalarm_list);
        // Typing in the name field filters the cabinet list; the wait needs both the adapter count
        // and the laid-out child count at 1, so that getChildAt(0) below exists.
        assertTrue(Host.idleUntil(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1, 5000));
        assertEquals("北区1号配电柜", ((TextView) found.getChildAt(0).findViewById(R.id.lookcabinetname)).getText().toString());
        found.getChildAt(0).performClick();
        // Picking a cabinet closes the panel and reloads history for that cabinet alone.
        assertEquals(View.GONE, filter.getVisibility());
        // C001 has 8 alarms in its history: a page of 6, then 2.
        waitForRows(list, 6);
        for (int i = 0; i < 6; i++) {
            assertEquals("北区1号配电柜", text(list, i, R.id.cabinet_short));
        }
        // With 6 of C001's 8 alarms loaded the spinner still shows; after the next page brings the
        // last 2, it hides.
        assertEquals(View.VISIBLE, footerSpinner(list));
        scrollToEnd(list);
        waitForRows(list, 8);
        assertEquals("北区1号配电柜", text(list, 7, R.id.cabinet_short));
        assertEquals(View.GONE, footerSpinner(list));

        // A user whose area has no cabinet yet sees the no-record image.
        HomeActivity patrol = Session.home("newarea", "newarea123");
        patrol.findViewById(R.id.alarmtask_layout).performClick();
        Host.idleUntil(() -> patrol.findViewById(R.id.historyalarms) != null, 2000);
        patrol.findViewById(R.id.historyalarms).performClick();
        assertTrue(Host.idleUntil(() -> patrol.findViewById(R.id.norecord) != null
                && patrol.findViewById(R.id.norecord).getVisibility() == View.VISIBLE, 5000));
        // With no alarms the adapter holds only the footer row, so the count is 1.
        assertEquals(1, ((RecyclerView) patrol.findViewById(R.id.cabinethistoryrecycler)).getAdapter().getItemCount());
    }

    /** Leaving the alarm tab while a history page is on its way: the late answer crashes nothing. */
    @Test
    public void historyAnswerAfterLeavingTheTab() throws Exception {
        HomeActivity home = Session.home("admin", "admin123");
        home.findViewById(R.id.alarmtask_layout).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.historyalarms) != null, 2000);
        // Crashes on any thread are collected here instead of ending the run; a copy-on-write list
        // suits a handler that may run on a background thread while the test thread reads the
        // list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            home.findViewById(R.id.historyalarms).performClick();
            // Switching to the home tab right after tapping history makes the history answer
            // arrive after the tab is gone.
            home.findViewById(R.id.hometask_layout).performClick();
            // Idles the main looper and waits for outstanding requests, so the late answer is
            // delivered inside the try.
            shadowOf(Looper.getMainLooper()).idle();
            Session.awaitRequests();
        } finally {
            // Restoring in finally keeps the collecting handler out of later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the string form makes a failure print the collected exceptions.
        assertEquals("[]", crashes.toString());
    }

    /** Paging rule: 12 history alarms are exactly 2 pages; scrolling past them asks for no third. */
    @Test
    public void pagingStopsAtAnExactMultipleOfTheSize() throws Exception {
        // Twelve is two full pages of six, so the second page is the same size as the first; the
        // footer must still hide, and a further scroll must add nothing, leaving 12 rows plus the
        // footer, 13.
        HomeActivity home = Session.home("north", "north123");
        home.findViewById(R.id.alarmtask_layout).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.historyalarms) != null, 2000);
        home.findViewById(R.id.historyalarms).performClick();
        RecyclerView list = waitForList(home, R.id.cabinethistoryrecycler, 6);
        scrollToEnd(list);
        waitForRows(list, 12);
        assertEquals(View.GONE, footerSpinner(list));
        scrollToEnd(list);
        Session.awaitRequests();
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.norecord).getVisibility());
    }

    static RecyclerView waitForList(HomeActivity home, int id, int rows) throws InterruptedException {
        // Waits up to 2000 ms for the list to be inflated; waitForRows then asserts on its
        // contents.
        Host.idleUntil(() -> home.findViewById(id) != null, 2000);
        RecyclerView list = home.findViewById(id);
        waitForRows(list, rows);
        return list;
    }

    static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // rows + 1 counts the footer, so waiting for 12 alarms means 13 adapter items; the message
        // names the expected row count when the 5000 ms wait runs out.
        assertTrue("rows " + rows, Host.idleUntil(() -> list.getAdapter().getItemCount() == rows + 1, 5000));
    }

    /** Scrolls the list to its last row as a fling would, until it settles. */
    static void scrollToEnd(RecyclerView list) {
        // Starting from the top gives the smooth scroll distance to travel even when the list
        // already sits at its end, so each call is a fresh scroll to the last item.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Advances the looper one 16 ms frame at a time, at most 300 frames (4.8 s of looper
        // time), until the scroll has stopped.
        for (int i = 0; i < 300 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Pull to refresh: the list back at its top, then what the layout does when a pull is let go
     * (its settle animation does not run here) — it calls the app's OnRefreshListener.
     */
    static void pullToRefresh(SwipeRefreshLayout swipe, RecyclerView list) throws Exception {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the position is scrolled into view and the looper idled first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static int badgeColour(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.alarmlevel_short)).getCurrentTextColor();
    }

    static int footerSpinner(RecyclerView list) {
        // The footer is the last adapter item, so its index is the item count minus one.
        return row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.repairfooterprogress).getVisibility();
    }
}
