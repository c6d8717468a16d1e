/*
 * End-to-end test of MQTT updates. After login, the app's client connects. A second Paho client
 * then publishes to the broker named by the streetlamp.mqttHost system property, and the test
 * waits until each screen shows the effect. A/ topics carry role alarms, SC/ the cabinet's map
 * marker, L/ lamp rows and lamp detail, and C/ the cabinet's detail tabs. publishUntil resends a
 * payload until its condition holds. The publisher is created inside the test and is disconnected
 * and closed in finally.
 */
package com.gartedex.streetlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.gartedex.streetlamp.fragment.DevTaskFragment;
import com.gartedex.streetlamp.service.MqttMsgService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apphost.Host;

/** MQTT live updates: messages published to the broker reach the notification, map, lamp list, lamp detail and cabinet tabs. */
@RunWith(RobolectricTestRunner.class)
public class MqttLiveTest {
    /**
     * Set inside the test and used by publishUntil, so it is null until that point.
     */
    private MqttClient publisher;

    @Test
    public void brokerMessagesReachTheScreens() throws Exception {
        HomeActivity home = Session.home("admin", "admin123");
        // Messages are published with retained false, so anything sent before the app's client
        // connects would not reach it.
        assertTrue(Host.idleUntil(() -> MqttMsgService.mqttAndroidClient.isConnected(), 5000));
        // The nanoTime suffix gives each run its own client id, and MemoryPersistence keeps the
        // publisher's state in memory only.
        publisher = new MqttClient(System.getProperty("streetlamp.mqttHost"), "test-publisher-" + System.nanoTime(), new MemoryPersistence());
        publisher.connect();
        try {
            // An alarm on the role's topic: a notification whose tap opens that alarm.
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The alarm is expected to post under notification id 1.
            publishUntil("A/city_admin", "{\"body\":{\"id\":\"1003\",\"title\":\"严重告警\",\"content\":\"北区1号配电柜 柜门打开\"}}",
                    () -> shadowOf(manager).getNotification(1) != null);
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("严重告警", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("北区1号配电柜 柜门打开", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The notification's PendingIntent is unwrapped through its shadow, and its saved
            // intent is opened the way a tap would open it.
            AlarmDetailActivity alarm = Session.open(new Intent(shadowOf(notification.contentIntent).getSavedIntent()));
            AlarmDetailTest.waitForDetail(alarm);
            assertEquals("柜门打开", AlarmDetailTest.text(alarm, R.id.alarmname_detail));
            // A second alarm takes the notification over, and its tap opens that one.
            publishUntil("A/city_admin", "{\"body\":{\"id\":\"1004\",\"title\":\"一般告警\",\"content\":\"北区2号配电柜\"}}",
                    () -> shadowOf(manager).getNotification(1) != notification);
            // The tap intent now carries the second alarm's id in the extra alarmId.
            assertEquals("1004", shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent().getStringExtra("alarmId"));

            // SC/C001: that cabinet's map marker is drawn again with the new state and power.
            Host.idleUntil(() -> HomeActivity.lat != 0, 5000);
            home.findViewById(R.id.devtask_layout).performClick();
            assertTrue(Host.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG") instanceof DevTaskFragment, 2000));
            DevTaskFragment map = (DevTaskFragment) home.getSupportFragmentManager().findFragmentByTag("HOMEFRAG");
            // Markers are matched by the "id" string in their extra-info bundle.
            assertTrue(Host.idleUntil(() -> markerOf(map, "C001") != null, 5000));
            Marker before = markerOf(map, "C001");
            // The marker is drawn again as a new object, so the change of identity is the signal.
            // p 12.34 shows as "12.3kW", and state 1 selects the off icon.
            publishUntil("SC/C001", "{\"id\":\"C001\",\"body\":{\"mainSwitch\":0,\"state\":1,\"p\":12.34}}", () -> markerOf(map, "C001") != before);
            assertEquals("北区1号配电柜 12.3kW", ((TextView) map.markerView.findViewById(R.id.cabinetname)).getText().toString());
            assertEquals(R.mipmap.off, shadowOf(((ImageView) map.markerView.findViewById(R.id.markerimg)).getDrawable()).getCreatedFromResId());
            MapView mapView = home.findViewById(R.id.bmapview);
            // The old marker's tag is no longer in the MapView, and the new marker's tag is.
            assertNull(mapView.findViewWithTag(before));
            assertNotNull(mapView.findViewWithTag(markerOf(map, "C001")));

            // L/C001 and C/C001 on the cabinet screen: lamp rows and the open tab.
            CabinetActivity cabinet = Session.open(new Intent("android.intent.action.CABINET").addCategory("android.intent.category.CABINET")
                    .putExtra("id", "C001").putExtra("name", "北区1号配电柜"));
            RecyclerView lamps = cabinet.findViewById(R.id.lightsRecyler);
            // The test waits for at least two rows and a filled ua field, so that row 1 exists and
            // the first cabinet answer has been shown.
            assertTrue(Host.idleUntil(() -> lamps.getAdapter() != null && lamps.getChildCount() > 1 && text(cabinet, R.id.ua).length() > 0, 5000));
            // Only C001-L02 is published. Row 1 turns to 关 with "77.5(W)", and row 0 keeps 开.
            publishUntil("L/C001", "{\"body\":[{\"id\":\"C001-L02\",\"lampSwitch\":0,\"p\":77.5}]}",
                    () -> "77.5(W)".equals(rowText(lamps, 1, R.id.power)));
            assertEquals("关", rowText(lamps, 1, R.id.status));
            assertEquals("开", rowText(lamps, 0, R.id.status));

            // One full cabinet payload is reused on three tabs, and each field is checked where
            // its tab shows it. For example, intensity 55 shows as "55.0%", runMode 1 as 手动, and
            // mainSwitch 0 as 关.
            String detail = "{\"time\":\"20240101120000\",\"id\":\"C001\",\"body\":{\"mainSwitch\":0,\"runMode\":1,\"intensity\":55,"
                    + "\"ua\":231.5,\"ub\":232.5,\"uc\":233.5,\"ia\":3.1,\"ib\":3.2,\"ic\":3.3,\"p\":2.5,\"brightness\":300,\"temp\":18.5,"
                    + "\"humidity\":60,\"doorFront\":1,\"doorBack\":0,\"loops\":[{\"loopSwitch\":1,\"intensity\":50,\"u\":225.0,\"i\":1.5,\"p\":0.3},"
                    + "{\"loopSwitch\":0,\"intensity\":0,\"u\":0.0,\"i\":0.0,\"p\":0.0}]}}";
            publishUntil("C/C001", detail, () -> "231.5".equals(text(cabinet, R.id.ua)));
            assertEquals("关", text(cabinet, R.id.mainswitch));
            assertEquals("55.0%", text(cabinet, R.id.intensity));
            assertEquals("3.3", text(cabinet, R.id.ic));
            assertEquals("2.5", text(cabinet, R.id.activepower));
            assertEquals("手动", text(cabinet, R.id.runmode));

            // The two loops in the payload give two child views. Child 1 is clicked, and the
            // all-zero second loop with loopSwitch 0 is then expected on screen.
            cabinet.findViewById(R.id.loopinfo).performClick();
            assertTrue(Host.idleUntil(() -> cabinet.findViewById(R.id.loopcontainer) != null
                    && ((ViewGroup) cabinet.findViewById(R.id.loopcontainer)).getChildCount() == 2, 5000));
            ((ViewGroup) cabinet.findViewById(R.id.loopcontainer)).getChildAt(1).performClick();
            // The payload is sent again so the fields of the clicked loop are filled.
            publishUntil("C/C001", detail, () -> "0.0".equals(text(cabinet, R.id.outvol)) && "关".equals(text(cabinet, R.id.loopswitch)));
            assertEquals("0.0%", text(cabinet, R.id.loopintensity));

            // On the environment tab, brightness 300 shows as "300.0", humidity 60 as "60.0%",
            // doorFront 1 as 开 and doorBack 0 as 关.
            cabinet.findViewById(R.id.enviroparam).performClick();
            assertTrue(Host.idleUntil(() -> cabinet.findViewById(R.id.sunshine) != null && text(cabinet, R.id.sunshine).length() > 0, 5000));
            publishUntil("C/C001", detail, () -> "300.0".equals(text(cabinet, R.id.sunshine)));
            assertEquals("18.5", text(cabinet, R.id.temperature));
            assertEquals("60.0%", text(cabinet, R.id.humidity));
            assertEquals("开", text(cabinet, R.id.doorfront));
            assertEquals("关", text(cabinet, R.id.doorback));

            // L/C001 on the lamp detail opened from the lamp's row.
            row(lamps, 1).findViewById(R.id.lighthot).performClick();
            assertTrue(Host.idleUntil(() -> shadowOf(cabinet).peekNextStartedActivity() != null, 5000));
            LightDetailActivity lamp = Session.open(shadowOf(cabinet).getNextStartedActivity());
            // On the lamp detail, gradient 1 shows as 倾斜, and numbers show in double form, such as
            // color 3500 as "3500.0".
            publishUntil("L/C001", "{\"body\":[{\"id\":\"C001-L02\",\"lampSwitch\":1,\"intensity\":65,\"u\":221.5,\"i\":0.4,\"p\":88.5,"
                    + "\"color\":3500,\"temp\":30.5,\"gradient\":1}]}", () -> "88.5".equals(text(lamp, R.id.lgp)));
            assertEquals("开", text(lamp, R.id.ldlock));
            assertEquals("65.0", text(lamp, R.id.lgintensity));
            assertEquals("221.5", text(lamp, R.id.lgv));
            assertEquals("3500.0", text(lamp, R.id.lgcolor));
            assertEquals("倾斜", text(lamp, R.id.lginclination));
        } finally {
            // This runs even when an assertion fails, so the publisher's connection is closed
            // either way.
            publisher.disconnect();
            publisher.close();
        }
    }

    /** Publishes until the app shows the effect: the app's subscription may still be on its way. */
    private void publishUntil(String topic, String payload, BooleanSupplier shown) throws Exception {
        // The loop runs at most 20 rounds, each publishing once at QoS 1 and then calling
        // idleUntil with 400. The check runs before each publish, so nothing is sent if the effect
        // already shows.
        for (int i = 0; i < 20 && !shown.getAsBoolean(); i++) {
            publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
            Host.idleUntil(shown, 400);
        }
        // The topic is used as the failure message.
        assertTrue(topic, shown.getAsBoolean());
    }

    /**
     * A linear search of the fragment's markers that returns null when no marker has that id;
     * callers poll it while the map is still loading.
     */
    private static Marker markerOf(DevTaskFragment map, String id) {
        for (Marker marker : map.markers) {
            if (id.equals(marker.getExtraInfo().getString("id"))) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Returns "" instead of throwing when the view is absent, for example before a tab has been
     * inflated.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no view holder, so callers first wait
        // for enough child views.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
