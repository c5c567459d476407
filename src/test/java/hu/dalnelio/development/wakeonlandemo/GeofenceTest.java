/*
 * End-to-end tests of the geofence feature. They create a fence on GeofenceActivity's map, edit,
 * delete and toggle it from MainActivity, and follow the wake chain that a fence event starts. The
 * tests drive that chain one step at a time: set the geofencing API's location, run the event
 * service it starts, fire the scheduled alarm's PendingIntent, then run the wake service that the
 * receiver starts. That service's packet is read from the base class's socket. Stored data is
 * checked through PreferencesHelper, and registered fences through LocationServices.GeofencingApi.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import hu.dalnelio.development.wakeonlandemo.dialog.SelectDialog;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceHelper;
import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceIntentService;
import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceUtil;
import hu.dalnelio.development.wakeonlandemo.model.GeofencingLog;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.receiver.GeofencingBroadcastReceiver;
import hu.dalnelio.development.wakeonlandemo.service.GeofencingWakeIntentService;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceTest extends AppTestBase {

    /**
     * This is the centre of every fence in these tests. The event fix at 47.4980, 19.0403 lies
     * about 13 m from it, inside the 300 m radius. The fix at 47.52, 19.08 lies about 4 km away.
     */
    private static final LatLng HOME = new LatLng(47.4979, 19.0402);

    static GoogleMap map(FragmentManager fragmentManager) {
        // A one-element array lets the anonymous callback hand out the map. Idling runs the
        // callback if getMapAsync posted it, and the method returns null if the callback never
        // ran.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /**
     * Accuracy is a radius in metres. The event tests use 20 for a close fix and 150 for a coarse
     * one.
     */
    private static Location location(double latitude, double longitude, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * The geofence of host "PC" around HOME, registered as the app registers it.
     */
    private HostGeofence registerGeofence() {
        return registerGeofence(saveHost("PC"));
    }

    private HostGeofence registerGeofence(Host host) {
        HostGeofence geofence = new HostGeofence();
        geofence.setHost(host);
        geofence.setLatLng(HOME);
        geofence.setRadius(300);
        // The fence is saved through GeofenceHelper, the same call the app makes, and idling lets
        // any posted registration work finish.
        GeofenceHelper.getInstance(app).saveGeofence(app, geofence, null);
        idle();
        return geofence;
    }

    @Test
    public void toggleWithNoHostShowsAToastAndTheHostsPage() {
        MainActivity main = startMain(0);

        main.findViewById(R.id.geof_toggle_button).performClick();

        assertEquals(app.getString(R.string.msg_no_hosts), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void createGeofenceByTappingTheMapAndSettingTheRadius() {
        saveHost("PC");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain(0);
        main.findViewById(R.id.geof_toggle_button).performClick();
        // With a host stored, the toggle opens SelectDialog. The dialog's own window must be laid
        // out before its host list has a row to tap.
        SelectDialog select = shown(main, SelectDialog.class);
        layout(select.getDialog().getWindow().getDecorView());
        ((RecyclerView) select.getView().findViewById(R.id.rv_hosts)).getChildAt(0).performClick();
        // Tapping the row only records a startActivity intent, so the test starts GeofenceActivity
        // from that intent itself.
        GeofenceActivity activity = start(GeofenceActivity.class, nextStartedActivity());
        GoogleMap map = map(activity.getSupportFragmentManager());

        // After a location fix the progress layout is gone, but Save stays disabled until a centre
        // is picked.
        map.setMyLocation(location(47.5, 19.05, 10));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
        map.click(HOME);
        ((SeekBar) activity.findViewById(R.id.sb_radius)).setProgress(250);
        assertEquals("400", ((TextView) activity.findViewById(R.id.tv_radius)).getText().toString());
        assertEquals(400, map.getCircles().get(0).getRadius(), 0);
        assertEquals("PC", map.getMarkers().get(0).getTitle());
        activity.findViewById(R.id.saveButton).performClick();
        idle();

        // Save finishes the screen, stores the fence in preferences and registers exactly one
        // fence with the chosen radius.
        assertTrue(activity.isFinishing());
        HostGeofence stored = prefs().getGeofence();
        assertEquals(400, stored.getRadius());
        assertEquals(HOME.latitude, stored.getLatLng().latitude, 0);
        List<Geofence> registered = LocationServices.GeofencingApi.getGeofences();
        assertEquals(1, registered.size());
        assertEquals(400, registered.get(0).getRadius(), 0);

        // A fresh MainActivity reads the stored fence, shows its panel and draws one circle on the
        // features page's own map.
        main = startMain(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_geofence).getVisibility());
        assertEquals(1, map(main.getFeaturesFragment().getChildFragmentManager()).getCircles().size());
    }

    @Test
    public void withoutPermissionItAsksAndOfflineItFinishes() {
        saveHost("PC");
        Intent intent = new Intent(app, GeofenceActivity.class).putExtra("host_ref", "PC");

        // Without ACCESS_FINE_LOCATION the screen requests the permission and stays open.
        GeofenceActivity activity = start(GeofenceActivity.class, intent);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but no active network, the screen shows a toast and
        // finishes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = start(GeofenceActivity.class, intent);
        assertEquals("internet connection needed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editOpensTheGeofenceAndDeleteRemovesIt() {
        registerGeofence();
        MainActivity main = startMain(0);

        main.findViewById(R.id.btn_edit_geofence).performClick();
        Intent edit = nextStartedActivity();
        assertEquals(GeofenceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("PC", edit.getStringExtra("host_ref"));

        main.findViewById(R.id.btn_delete_geofence).performClick();
        // Tapping button_2 of the SimpleDialog carries out the deletion that the asserts below
        // check.
        tap(shown(main, SimpleDialog.class), R.id.button_2);

        assertSame(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertNull(prefs().getGeofence());
        assertTrue(LocationServices.GeofencingApi.getGeofences().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.layout_geofence).getVisibility());
    }

    @Test
    public void anotherHostsScreenOpensWithoutTheStoredGeofenceAndSavesItsOwn() {
        registerGeofence();
        saveHost("NAS");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceActivity activity = start(GeofenceActivity.class,
                new Intent(app, GeofenceActivity.class).putExtra("host_ref", "NAS"));
        GoogleMap map = map(activity.getSupportFragmentManager());

        assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
        assertTrue(map.getMarkers().isEmpty());
        map.click(HOME);
        activity.findViewById(R.id.saveButton).performClick();
        idle();
        // Only one fence is stored, so saving NAS's fence replaces PC's.
        assertEquals("NAS", prefs().getGeofence().getHost().getRef());
    }

    @Test
    public void toggleOffRemovesTheGeofence() {
        registerGeofence();
        MainActivity main = startMain(0);

        // With a fence stored, the same toggle now deletes it, both from preferences and from the
        // geofencing API.
        main.findViewById(R.id.geof_toggle_button).performClick();
        idle();

        assertNull(prefs().getGeofence());
        assertTrue(LocationServices.GeofencingApi.getGeofences().isEmpty());
    }

    /**
     * Runs the service that location services started for an event, if any.
     */
    private boolean handleEvent() {
        // The geofencing API records one start of GeofenceIntentService for each event.
        // handleIntent runs that service's work synchronously, and a null intent means no event
        // happened.
        Intent event = shadowOf(app).getNextStartedService();
        if (event == null) {
            return false;
        }
        assertEquals(GeofenceIntentService.class.getName(), event.getComponent().getClassName());
        Robolectric.buildIntentService(GeofenceIntentService.class, event).create().handleIntent();
        return true;
    }

    /**
     * The device enters HOME's fence, and the app's chain runs: location services, the event
     * service, the alarm, the receiver and the wake service. Returns the packet that arrives.
     */
    private byte[] enterAndReceive() throws Exception {
        // The last-event time is reset to 0 before each event that must be able to wake.
        prefs().saveLastEvent(0);
        // A fix about 13 m from HOME with 20 m accuracy falls inside the 300 m fence.
        LocationServices.GeofencingApi.setLocation(location(47.4980, 19.0403, 20));
        assertTrue(handleEvent());
        // The event service only schedules an alarm. Firing the alarm's PendingIntent by hand
        // reaches the receiver, which starts the wake service checked next.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GeofencingWakeIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GeofencingWakeIntentService.class, service).create().handleIntent();
        idle();
        return receive();
    }

    @Test
    public void accurateEnterWakesTheHostThroughTheAlarmAndTheReceiver() throws Exception {
        registerGeofence();

        // 102 bytes is a wake-on-LAN magic packet: six 0xFF bytes, then the 6-byte MAC repeated 16
        // times, so 6 + 16 × 6 = 102.
        assertEquals(102, enterAndReceive().length);

        GeofencingLog log = prefs().getGeofencingLogList().get(0);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, log.getGeofenceTransition());
        assertTrue(log.isWakeSent());
        assertEquals(300, log.getGeofenceRadius());
        assertEquals(20, log.getAccuracy(), 0);
        assertEquals(WakeLog.WakeType.GEOFENCE, prefs().getWakeLogList().get(0).getWakeType());
    }

    @Test
    public void aRenamedHostIsWokenFromItsGeofence() throws Exception {
        registerGeofence();
        // Renaming the host changes its ref, and the fence must follow the rename, because the
        // wake log and the geofencing log both show "Desk".
        EditActivity edit = start(EditActivity.class, new Intent(app, EditActivity.class).putExtra("host_ref", "PC"));
        ((EditText) edit.findViewById(R.id.et_ref)).setText("Desk");
        edit.findViewById(R.id.saveButton).performClick();
        idle();

        assertEquals(102, enterAndReceive().length);
        assertEquals("Desk", prefs().getGeofencingLogList().get(0).getRef());
        assertEquals("Desk", prefs().getWakeLogList().get(0).getRef());
    }

    @Test
    public void aGeofenceGivenToAnotherHostWakesThatHost() throws Exception {
        registerGeofence();
        enterAndReceive();
        // A fix about 4 km out gives an event that is handled before PC's fence is deleted.
        LocationServices.GeofencingApi.setLocation(location(47.52, 19.08, 20));
        assertTrue(handleEvent());
        // The fence is deleted by the old host's ref, which clears it before NAS is given its own.
        GeofenceHelper.getInstance(app).deleteGeofence(app, "PC", null);
        idle();

        Host nas = host("NAS", "11:22:33:44:55:66");
        prefs().saveHost(app, nas);
        registerGeofence(nas);

        byte[] packet = enterAndReceive();
        // Bytes 96 to 101 are the last of the 16 MAC copies (6 + 15 × 6 = 96). Their first and
        // last bytes match NAS's 11:…:66, not PC's AA:…:FF.
        assertEquals(0x11, packet[96]);
        assertEquals(0x66, packet[101]);
    }

    @Test
    public void exitInaccurateTooEarlyAndFixlessEventsAreLoggedWithoutAWake() {
        registerGeofence();

        // This close, accurate event comes first; it has no reset before it, since every other
        // event here gets one.
        LocationServices.GeofencingApi.setLocation(location(47.4980, 19.0403, 20));
        assertTrue(handleEvent());
        prefs().saveLastEvent(0);
        LocationServices.GeofencingApi.setLocation(location(47.52, 19.08, 20));
        assertTrue(handleEvent());
        prefs().saveLastEvent(0);
        // This fix is close to HOME, but its 150 m accuracy is coarse.
        LocationServices.GeofencingApi.setLocation(location(47.4980, 19.0403, 150));
        assertTrue(handleEvent());
        prefs().saveLastEvent(0);
        // A null location gives an event with no fix.
        LocationServices.GeofencingApi.setLocation(null);
        assertTrue(handleEvent());

        List<GeofencingLog> logs = prefs().getGeofencingLogList();
        // Each of the four events leaves a log entry, none is marked as sent and no alarm is
        // scheduled.
        assertEquals(4, logs.size());
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, logs.get(3).getGeofenceTransition());
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, logs.get(1).getGeofenceTransition());
        for (GeofencingLog log : logs) {
            assertFalse(log.isWakeSent());
        }
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alreadyInsideAtRegistrationGivesAnEnter() {
        // The location is set before the fence is registered, so an enter event comes at
        // registration without any move.
        LocationServices.GeofencingApi.setLocation(location(47.4980, 19.0403, 20));
        registerGeofence();

        assertTrue(handleEvent());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, prefs().getGeofencingLogList().get(0).getGeofenceTransition());
    }

    @Test
    public void confirmOnAsksInANotificationInsteadOfWaking() throws Exception {
        saveHost("PC");
        // With confirm on, the receiver posts notification 0 instead of starting the wake service.
        prefs().saveConfirm(true);

        app.sendBroadcast(new Intent(app, GeofencingBroadcastReceiver.class).putExtra("host_ref", "PC"));
        idle();

        assertNull(shadowOf(app).getNextStartedService());
        Notification notification = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // Sending the first action's PendingIntent records the start of the wake service.
        notification.actions[0].actionIntent.send(app, 0, null);
        assertEquals(GeofencingWakeIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootRegistersTheStoredGeofenceAgain() {
        registerGeofence();
        // The registration is removed, as a reboot clears registered fences, while the fence stays
        // stored in preferences.
        LocationServices.GeofencingApi.removeGeofences(null, GeofenceUtil.getGeofencePendingIntent(app, "PC"));

        // The boot broadcast makes the app register the stored fence again, with its 300 m radius.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(1, LocationServices.GeofencingApi.getGeofences().size());
        assertEquals(300, LocationServices.GeofencingApi.getGeofences().get(0).getRadius(), 0);
    }

    /**
     * Stands in for the phone's geocoding service: knows one address.
     */
    @Implements(Geocoder.class)
    public static class KnownAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            // Only the exact name "Budapest" resolves, to HOME. Any other name gives an empty
            // list.
            if (name.equals("Budapest")) {
                Address address = new Address(Locale.US);
                address.setLatitude(HOME.latitude);
                address.setLongitude(HOME.longitude);
                found.add(address);
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Reverse lookup finds nothing, so Util.getLocationString falls back to the
            // coordinates.
            return new ArrayList<>();
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }
    }

    @Test
    @Config(shadows = KnownAddressGeocoder.class)
    public void searchPlacesTheCentreAtTheAddressFoundOrSaysItIsNotFound() {
        saveHost("PC");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceActivity activity = start(GeofenceActivity.class,
                new Intent(app, GeofenceActivity.class).putExtra("host_ref", "PC"));
        GoogleMap map = map(activity.getSupportFragmentManager());
        EditText search = activity.findViewById(R.id.et_search);

        search.setText("Nowhere");
        // A name with no result shows a toast and leaves Save disabled.
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("address not found", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.saveButton).isEnabled());

        search.setText("Budapest");
        // The keyboard's search action runs the same search as the button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(activity.findViewById(R.id.saveButton).isEnabled());
        assertEquals(HOME.latitude, map.getMarkers().get(0).getPosition().latitude, 0);
        // A centre placed by search starts with a 100 m radius.
        assertEquals(100, map.getCircles().get(0).getRadius(), 0);
    }
}
