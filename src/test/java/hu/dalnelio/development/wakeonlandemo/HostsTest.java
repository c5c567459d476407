/*
 * Drives the host screens the way a user would and checks what ends up stored: adding, validating,
 * editing, renaming, deleting and sharing hosts, waking them, and picking one from this device's
 * own network interfaces. Each test first puts state in place with prefs() or saveHost. It then
 * starts screens through the base-class helpers and clicks views. Finally it reads back the stored
 * hosts, wake logs, scheduled alarms, widget bindings and geofence, and the packet that receive()
 * catches. The helpers chain together: longPress opens the row menu that tap then acts on,
 * startEdit picks up the intent the main screen just fired, and assertMagicPacket checks whatever
 * receive() returns against MAC.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.asynctask.SendWake;
import hu.dalnelio.development.wakeonlandemo.dialog.HostDialog;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.HostManager;
import hu.dalnelio.development.wakeonlandemo.widget.MyAppWidgetProvider;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HostsTest extends AppTestBase {

    /**
     * These are the six target bytes behind every wake in this file. The typed or saved strings
     * "AA:BB:CC:DD:EE:FF", "aa-bb-cc-dd-ee-ff" and "AABBCCDDEEFF" all spell these bytes, so one
     * packet check covers each spelling.
     */
    private static final byte[] MAC = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};

    /**
     * The main screen must have just started an activity. This asserts that it was EditActivity
     * and then starts that very intent, so any extras the main screen set reach the edit screen
     * unchanged.
     */
    private EditActivity startEdit(MainActivity main) {
        Intent intent = nextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        return start(EditActivity.class, intent);
    }

    /**
     * Fills all four edit fields in one call. Passing "" leaves a field blank, so the save path
     * has to supply its own value for it.
     */
    private static void type(EditActivity edit, String ref, String mac, String ip, String port) {
        ((EditText) edit.findViewById(R.id.et_ref)).setText(ref);
        ((EditText) edit.findViewById(R.id.et_mac)).setText(mac);
        ((EditText) edit.findViewById(R.id.et_ip)).setText(ip);
        ((EditText) edit.findViewById(R.id.et_port)).setText(port);
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.rv_hosts);
    }

    /**
     * Holds a finger on the first row and lifts it: the menu opens, and the release wakes nothing.
     */
    private HostDialog longPress(MainActivity main) {
        View row = grid(main).getChildAt(0);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper a full second while the finger is down is what makes the touch
        // a long press. Without it, the up event would count as a tap and would send a wake.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event's time of 1000 ms matches the second the looper was advanced, so the
        // gesture stays consistent with the clock.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        HostDialog dialog = shown(main, HostDialog.class);
        // A null wake log list proves that the release after the long press woke nothing.
        assertNull(prefs().getWakeLogList());
        return dialog;
    }

    private static void assertMagicPacket(byte[] packet) {
        // A magic packet is 6 bytes of 0xFF followed by the target MAC repeated 16 times, which
        // gives 6 + 16 × 6 = 102 bytes.
        assertEquals(102, packet.length);
        for (int i = 0; i < 6; i++) {
            assertEquals((byte) 0xFF, packet[i]);
        }
        for (int i = 6; i < 102; i++) {
            // (i - 6) % 6 walks through the MAC cyclically. For example, i = 13 gives index 1, the
            // second MAC byte.
            assertEquals(MAC[(i - 6) % 6], packet[i]);
        }
    }

    private WakeLog lastLog() {
        List<WakeLog> logs = prefs().getWakeLogList();
        // Logs are appended, so the last element is the newest wake. Callers must have woken at
        // least once: before any wake the list is null, as other tests assert, and size() would
        // then fail.
        return logs.get(logs.size() - 1);
    }

    @Test
    public void addHostByHandStoresDefaultsAndShowsItInTheGrid() {
        // Page 1 is the host grid, which holds btn_add.
        MainActivity main = startMain(1);
        main.findViewById(R.id.btn_add).performClick();
        EditActivity edit = startEdit(main);

        // Blank IP and port fields are saved as EditActivity.BROADCAST and EditActivity.PORT.
        type(edit, "PC", "AA:BB:CC:DD:EE:FF", "", "");
        edit.findViewById(R.id.saveButton).performClick();

        assertTrue(edit.isFinishing());
        Host host = prefs().getHost("PC");
        assertEquals(EditActivity.BROADCAST, host.getIp());
        assertEquals(EditActivity.PORT, host.getPort());
        // Restarting the main screen rebuilds the grid from storage, which shows that the saved
        // host reached the list.
        main = startMain(1);
        assertEquals("PC", ((TextView) grid(main).getChildAt(0)).getText().toString());
    }

    @Test
    public void saveChecksKeepTheScreenWithTheirToast() {
        // "PC" is stored first so that the second save attempt runs into the duplicate-name check.
        saveHost("PC");
        EditActivity edit = start(EditActivity.class, new Intent(app, EditActivity.class));

        // A name made of a single space already counts as missing.
        type(edit, " ", "AA:BB:CC:DD:EE:FF", "127.0.0.1", "7");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Name is missing!", ShadowToast.getTextOfLatestToast());

        type(edit, "PC", "AA:BB:CC:DD:EE:FF", "127.0.0.1", "7");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Name already exists", ShadowToast.getTextOfLatestToast());

        // Five MAC groups instead of six are rejected.
        type(edit, "Laptop", "AA:BB:CC:DD:EE", "127.0.0.1", "7");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid MAC", ShadowToast.getTextOfLatestToast());
        // The failed saves leave the edit screen open and store nothing.
        assertFalse(edit.isFinishing());
        assertNull(prefs().getHost("Laptop"));

        // Twelve bare lowercase hex digits are accepted as a MAC. Port "0" is stored as the
        // default PORT rather than as 0.
        type(edit, "Laptop", "aabbccddeeff", "127.0.0.1", "0");
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(EditActivity.PORT, prefs().getHost("Laptop").getPort());
    }

    @Test
    public void editRenameMovesTimerWidgetBindingAndGeofence() {
        int widgetId = saveWithTimerWidgetAndGeofence();

        MainActivity main = startMain(1);
        tap(longPress(main), R.id.edit);
        EditActivity edit = startEdit(main);
        assertEquals("PC", ((EditText) edit.findViewById(R.id.et_ref)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_ref)).setText("Office");
        edit.findViewById(R.id.saveButton).performClick();
        // Lets queued main-thread work run before the stored state is read.
        idle();

        assertNull(prefs().getHost("PC"));
        assertTrue(prefs().getHost("Office").isHasTimer());
        // -1 is what getWidgetIdByHost answers for a name with no bound widget.
        assertEquals(-1, prefs().getWidgetIdByHost("PC"));
        assertEquals(widgetId, prefs().getWidgetIdByHost("Office"));
        assertEquals("Office", prefs().getGeofence().getHost().getRef());
        // The next alarm's intent now carries the new name under "host_ref", so the timer wakes
        // the renamed host.
        Intent alarm = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Office", alarm.getStringExtra("host_ref"));
    }

    /**
     * Host "PC" with a Monday timer, bound to a widget and to the geofence.
     */
    private int saveWithTimerWidgetAndGeofence() {
        Host host = saveHost("PC");
        host.setHasTimer(true);
        host.getWakeTimerArray()[0].setHasTimer(true);
        // Saving again after turning the timer on is what schedules the alarm that the rename and
        // delete tests look for.
        HostManager.saveHost(app, host);
        // Robolectric's widget manager creates a widget of the app's provider and returns its id
        // for binding.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProvider.class, R.layout.widget);
        prefs().saveWidgetAndHost(widgetId, host);
        HostGeofence geofence = new HostGeofence();
        geofence.setHost(host);
        geofence.setLatLng(new LatLng(47.5, 19.05));
        geofence.setRadius(200);
        prefs().saveGeofence(geofence);
        return widgetId;
    }

    @Test
    public void backWithUnsavedChangesAsksThenCancelDropsAndSaveSaves() {
        saveHost("PC");
        Intent intent = new Intent(app, EditActivity.class).putExtra("host_ref", "PC");

        EditActivity edit = start(EditActivity.class, intent);
        ((EditText) edit.findViewById(R.id.et_mac)).setText("11:22:33:44:55:66");
        // The system back key and the on-screen back button both lead to the same unsaved-changes
        // question.
        edit.onBackPressed();
        // button_1 drops the edit: the stored MAC stays the one saveHost wrote.
        tap(shown(edit, SimpleDialog.class), R.id.button_1);
        assertTrue(edit.isFinishing());
        assertEquals("AA:BB:CC:DD:EE:FF", prefs().getHost("PC").getMac());

        edit = start(EditActivity.class, intent);
        ((EditText) edit.findViewById(R.id.et_mac)).setText("11:22:33:44:55:66");
        edit.findViewById(R.id.back).performClick();
        // button_2 saves the edited MAC and then finishes the screen.
        tap(shown(edit, SimpleDialog.class), R.id.button_2);
        assertTrue(edit.isFinishing());
        assertEquals("11:22:33:44:55:66", prefs().getHost("PC").getMac());
    }

    @Test
    public void tapWakesTheHostWithAMagicPacketLogAndNotification() throws Exception {
        saveHost("PC");
        MainActivity main = startMain(1);

        // With confirmation not turned on, a plain click on the row sends the wake straight away.
        grid(main).getChildAt(0).performClick();
        idle();

        assertMagicPacket(receive());
        assertEquals("Wake completed to PC", ShadowToast.getTextOfLatestToast());
        WakeLog log = lastLog();
        assertTrue(log.isSuccess());
        assertEquals(WakeLog.WakeType.APP, log.getWakeType());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // The notification text joins the result, the host name and the wake type.
        assertEquals("success PC APP", shadowOf(notification).getContentText());
    }

    @Test
    public void confirmOnAsksBeforeWaking() throws Exception {
        saveHost("PC");
        prefs().saveConfirm(true);
        MainActivity main = startMain(1);

        grid(main).getChildAt(0).performClick();
        SimpleDialog dialog = shown(main, SimpleDialog.class);
        assertEquals("Wake PC?", ((TextView) dialog.getView().findViewById(R.id.text_view)).getText().toString());
        // No log exists until the question is answered.
        assertTrue(prefs().getWakeLogList() == null);

        // button_2 answers yes, and only then is the packet sent.
        tap(dialog, R.id.button_2);
        assertMagicPacket(receive());
    }

    @Test
    public void offlineShowsAToastLogsAFailureAndSendsNothing() throws Exception {
        saveHost("PC");
        MainActivity main = startMain(1);
        // Clearing the active network after the screen has started makes the device look offline
        // at the moment of the tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        grid(main).getChildAt(0).performClick();
        idle();

        assertEquals("offline", ShadowToast.getTextOfLatestToast());
        assertFalse(lastLog().isSuccess());
        assertEquals("offline", lastLog().getErrorMessage());
        // A 300 ms timeout makes receive() end with SocketTimeoutException instead of blocking.
        // That exception is the passing outcome.
        socket.setSoTimeout(300);
        try {
            receive();
            fail("a packet was sent while offline");
        } catch (SocketTimeoutException expected) {
            // nothing sent
        }
    }

    @Test
    public void deleteRemovesHostTimerWidgetBindingAndGeofence() {
        int widgetId = saveWithTimerWidgetAndGeofence();
        MainActivity main = startMain(1);

        tap(longPress(main), R.id.delete);
        // Confirms the delete question.
        tap(shown(main, SimpleDialog.class), R.id.button_2);
        layout(main);

        assertNull(prefs().getHost("PC"));
        assertEquals(0, grid(main).getAdapter().getItemCount());
        // An empty alarm list shows that the host's Monday timer was cancelled along with it.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(-1, prefs().getWidgetIdByHost("PC"));
        assertNull(prefs().getGeofence());
    }

    @Test
    public void shareSendsTheHostAsPlainText() {
        Host host = saveHost("PC");
        MainActivity main = startMain(1);

        tap(longPress(main), R.id.share);

        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(host.getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing sends the text only and logs no wake.
        assertTrue(prefs().getWakeLogList() == null);
    }

    @Test
    public void searchListsThisDevicesInterfacesAndATapSavesOne() throws Exception {
        MainActivity main = startMain(1);
        main.findViewById(R.id.searchButton).performClick();
        LocalHostsActivity search = start(LocalHostsActivity.class, nextStartedActivity());

        RecyclerView list = search.findViewById(R.id.recycler_view);
        // The rows come from this machine's real interfaces, so the test relies only on there
        // being at least one.
        assertTrue(list.getAdapter().getItemCount() > 0);
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.host)).getText().toString();
        String ip = ((TextView) row.findViewById(R.id.ip)).getText().toString();
        String mac = ((TextView) row.findViewById(R.id.mac)).getText().toString();
        // The MAC is shown as six uppercase hex pairs joined by dashes.
        assertTrue(mac.matches("([0-9A-F]{2}-){5}[0-9A-F]{2}"));
        // The row's name is an interface name, and that interface's addresses include the IP
        // shown.
        assertTrue(Collections.list(NetworkInterface.getByName(name).getInetAddresses())
                .contains(InetAddress.getByName(ip)));

        row.performClick();

        assertTrue(search.isFinishing());
        Host saved = prefs().getHost(name);
        assertEquals(mac, saved.getMac());
        // A host picked this way is stored with port 9.
        assertEquals(9, saved.getPort());
    }

    @Test
    public void magicPacketForEachMacFormAndAFailedSendLoggedWithItsMessage() throws Exception {
        // Each spelling has to produce the same 102-byte packet.
        for (String mac : new String[]{"AA:BB:CC:DD:EE:FF", "aa-bb-cc-dd-ee-ff", "AABBCCDDEEFF"}) {
            SendWake.start(app, host("PC", mac), null, WakeLog.WakeType.TIMER);
            idle();
            assertMagicPacket(receive());
        }

        Host host = host("PC", "AA:BB:CC:DD:EE:FF");
        // 70000 is above 65535, the largest UDP port, so the send fails. The stored error message
        // names that port.
        host.setPort(70000);
        SendWake.start(app, host, null, WakeLog.WakeType.TIMER);
        idle();

        assertEquals("Wake failed", ShadowToast.getTextOfLatestToast());
        assertFalse(lastLog().isSuccess());
        assertTrue(lastLog().getErrorMessage().contains("70000"));
    }
}
