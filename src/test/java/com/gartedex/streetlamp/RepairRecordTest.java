/*
 * Exercises RepairRecordActivity, opened from the home screen's personal task tab, against the
 * server's repair reports for two accounts. Rows are read through the adapter's view holders, and
 * pictures are identified by the colour of their centre pixel. Paging is driven by smooth scrolls
 * that idle the main looper frame by frame until the list rests. A load failure is provoked by
 * pointing NetAddress.getRepairs at a closed port, then restoring it. Arrow and placeholder icons
 * are told apart by the resource each drawable was created from.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.gartedex.streetlamp.cls.NetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import apphost.Host;

/**
 * NATIVE graphics mode lets bitmaps decoded by Glide hold real pixels for colour() to sample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairRecordTest {

    /** Rows with badge, indented content, phone, date, count and cover; image viewer; paging; refresh. */
    @Test
    public void repairRecordsPageAndShowImages() throws Exception {
        RepairRecordActivity repair = open("admin", "admin123");
        RecyclerView list = repair.findViewById(R.id.repairreport_recycler);
        // Page 1 holds six of the eight reports plus one footer item, so the count is 7.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 10000);   // page 1: 6 of 8, and the footer
        View first = row(list, 0);
        // Covers load through Glide after the rows bind, so the test waits until the first two
        // rows show their cover colours.
        Host.idleUntil(() -> colour(first) == Color.parseColor("#c0392b") && colour(row(list, 1)) == Color.parseColor("#27ae60"), 10000);
        assertRow(first, "已受理", "#1e88e5", "北区1号柜旁路灯夜间不亮，已拍照", "13900000011", "共2张");
        assertRow(row(list, 1), "待受理", "#ff8501", "路灯灯罩破损，有坠落风险", "13900000012", "共1张");
        assertRow(row(list, 2), "待受理", "#ff8501", "灯杆被车辆撞歪，需要扶正", "13900000013", "共0张");
        Bitmap placeholder = BitmapFactory.decodeResource(repair.getResources(), R.mipmap.noimg);
        // A record with no pictures shows the noimg placeholder, compared pixel for pixel.
        assertTrue(bitmap(row(list, 2).findViewById(R.id.coverimage)).sameAs(placeholder));

        first.findViewById(R.id.coverimage).performClick();
        // getRootView climbs from the picture to the dialog's root, so the arrows can be found
        // beside it.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.displayimage).getRootView();
        ImageView shown = dialog.findViewById(R.id.displayimage);
        ImageView left = dialog.findViewById(R.id.left);
        ImageView right = dialog.findViewById(R.id.right);
        // the right arrow answers once both pictures are in
        Host.idleUntil(() -> {
            right.performClick();
            return icon(right) == R.mipmap.unright;
        }, 10000);
        int second = colour(shown);
        assertEquals(R.mipmap.left, icon(left));
        // Going back to the first picture greys the left arrow and restores the right one.
        left.performClick();
        int firstShown = colour(shown);
        assertEquals(R.mipmap.unleft, icon(left));
        assertEquals(R.mipmap.right, icon(right));
        // Compared as a set, since the order in which the two pictures come is not pinned.
        assertEquals(new HashSet<>(Arrays.asList(Color.parseColor("#c0392b"), Color.parseColor("#2980b9"))),
                new HashSet<>(Arrays.asList(firstShown, second)));
        // x positions are in pixels: a drag from 200 to 40 moves left and shows the next picture.
        swipe(shown, 200, 40);   // to the left: next picture
        assertEquals(second, colour(shown));
        // With fromX equal to toX no move event is sent, so the dialog sees a tap and keeps the
        // picture.
        swipe(shown, 20, 20);    // a tap is no swipe
        assertEquals(second, colour(shown));
        swipe(shown, 40, 200);   // to the right: previous picture
        assertEquals(firstShown, colour(shown));
        ShadowDialog.getLatestDialog().dismiss();

        String repairs = NetAddress.getRepairs;
        // Port 1 on localhost refuses the connection, so the page-2 load fails quickly and shows
        // the failure toast.
        NetAddress.getRepairs = "http://127.0.0.1:1/lamp/working/report/page";   // a failed scroll load is asked again
        scrollToEnd(list);
        assertTrue(Host.idleUntil(() -> "获取报修记录失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        NetAddress.getRepairs = repairs;
        // Scrolling up and then to the end again asks for page 2 anew, this time at the restored
        // address.
        scrollTo(list, 0);
        scrollToEnd(list);
        // Page 2 adds the last two of the eight reports: 8 rows plus the footer makes 9.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 9, 10000);   // page 2: the last 2
        // Another scroll to the end after the last page must not add items.
        scrollToEnd(list);
        assertEquals(9, list.getAdapter().getItemCount());
        // Once every record is loaded, the footer's spinner is hidden.
        assertEquals(View.GONE, row(list, 8).findViewById(R.id.repairfooterprogress).getVisibility());
        // Only laid-out children are checked; the footer has no badge, hence the null test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView badge = list.getChildAt(i).findViewById(R.id.recordisdone);
            if (badge != null) {
                // The badge text doubles as the assertion message; a pending badge is orange and
                // any other is blue.
                assertEquals(badge.getText().toString(), badge.getText().equals("待受理") ? 0xffff8501 : 0xff1e88e5,
                        badge.getCurrentTextColor());
            }
        }

        scrollTo(list, 0);   // a pull starts at the top
        // A refresh drops the list back to page 1 (7 items), and paging then starts over.
        pull(repair.findViewById(R.id.swiperefreshrepair));
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 10000);
        assertEquals(7, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 9, 10000));
    }

    /** A recycled row shows its own record's badge and cover; a tap while the list updates is let be. */
    @Test
    public void recycledRowsShowTheirOwnRecord() throws Exception {
        RepairRecordActivity repair = open("admin", "admin123");
        RecyclerView list = repair.findViewById(R.id.repairreport_recycler);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7 && colour(row(list, 0)) == Color.parseColor("#c0392b"), 10000);
        // Position 1 holds a pending record; position 0 holds an accepted record with covers.
        RecyclerView.ViewHolder pending = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder covered = list.findViewHolderForAdapterPosition(0);
        // Rebinding the pending row's holder to record 0 must switch its badge to record 0's blue.
        list.getAdapter().onBindViewHolder(pending, 0);
        assertEquals(Color.parseColor("#1e88e5"), ((TextView) pending.itemView.findViewById(R.id.recordisdone)).getCurrentTextColor());
        // With Glide paused, record 1's cover cannot arrive, so the rebound row must show the
        // placeholder rather than record 0's picture.
        Glide.with(repair).pauseRequests();
        list.getAdapter().onBindViewHolder(covered, 1);   // its own cover is still on its way
        assertEquals(R.mipmap.noimg, icon(covered.itemView.findViewById(R.id.coverimage)));
        Glide.with(repair).resumeRequests();
        // Once resumed, record 1's own green cover replaces the placeholder.
        assertTrue(Host.idleUntil(() -> colour(covered.itemView) == Color.parseColor("#27ae60"), 10000));

        // After notifyDataSetChanged the holders have no adapter position until the next layout.
        // The test then only requires that the list still shows its records after a short idle.
        list.getAdapter().notifyDataSetChanged();
        covered.itemView.performClick();   // no position until the list is laid out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("待受理", ((TextView) row(list, 1).findViewById(R.id.recordisdone)).getText().toString());
    }

    /** With no report at all the list holds only its footer and the no-record picture shows. */
    @Test
    public void noReportsShowNoRecordPicture() throws Exception {
        // The patrol account has no repair reports on the server.
        RepairRecordActivity repair = open("patrol", "patrol123");
        View none = repair.findViewById(R.id.norepair);
        Host.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, none.getVisibility());
        // With no reports, the adapter holds only the footer item.
        assertEquals(1, ((RecyclerView) repair.findViewById(R.id.repairreport_recycler)).getAdapter().getItemCount());
    }

    /**
     * Logs in, switches to the personal task tab and taps its repair entry; the started intent is
     * resolved as Android would resolve it.
     */
    private static RepairRecordActivity open(String user, String password) throws Exception {
        HomeActivity home = Session.home(user, password);
        home.findViewById(R.id.pertask_layout).performClick();
        // Idling lets the tab's content show before its repair button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.repair).performClick();
        return Session.open(shadowOf(home).getNextStartedActivity());
    }

    private static void assertRow(View row, String state, String stateColour, String content, String phone, String count) {
        TextView badge = row.findViewById(R.id.recordisdone);
        assertEquals(state, badge.getText().toString());
        assertEquals(Color.parseColor(stateColour), badge.getCurrentTextColor());
        TextView text = row.findViewById(R.id.recordcontent);
        assertEquals(content, text.getText().toString());
        // getLeadingMargin(true) is the first line's margin; it must equal 65sp converted to
        // pixels for this display.
        LeadingMarginSpan[] indent = ((Spanned) text.getText()).getSpans(0, content.length(), LeadingMarginSpan.class);
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 65,
                row.getResources().getDisplayMetrics()), indent[0].getLeadingMargin(true));
        assertEquals(phone, ((TextView) row.findViewById(R.id.reportphone)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.datetime)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(count, ((TextView) row.findViewById(R.id.recordimage_count)).getText().toString());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Takes a row or an ImageView; for a row it samples the cover. The centre pixel identifies a
     * picture filled with one colour, whatever its scaling.
     */
    private static int colour(View rowOrImage) {
        ImageView image = rowOrImage instanceof ImageView ? (ImageView) rowOrImage : rowOrImage.findViewById(R.id.coverimage);
        Bitmap b = bitmap(image);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Robolectric records the resource a drawable was created from.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends down, an optional move and up at y=50, 50 ms apart; a zero-length swipe sends only
     * down and up.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        if (toX != fromX) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private static void scrollToEnd(RecyclerView list) {
        scrollTo(list, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls the list to a row and lets it come to rest. */
    private static void scrollTo(RecyclerView list, int position) {
        // Each 16 ms step is about one frame; the loop ends once the scroller is idle.
        list.smoothScrollToPosition(position);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        } while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE);
        // A final 50 ms lets load callbacks posted during the scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Pull to refresh: the layout's listener, which it calls once a pull is let go (its spinner animation needs a real screen). */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is SwipeRefreshLayout's private field for the listener given to
        // setOnRefreshListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
