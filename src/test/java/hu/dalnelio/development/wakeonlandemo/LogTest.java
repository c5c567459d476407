/*
 * Checks the wake log screen and the geofencing log screen, both opened from the main screen. Each
 * test writes logs through prefs(), opens the main screen, clicks the log entry and launches the
 * log activity with an ActivityController. The controller lets the test recreate the activity as a
 * rotation would. The tests then check row text and colours, which dialogs close or come back
 * after recreation, and that delete empties both storage and the adapter.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import hu.dalnelio.development.wakeonlandemo.dialog.GeofencingDialog;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.model.GeofencingLog;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LogTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds an APP wake stamped with the current time. A non-null error is what the row shows
     * after "ERROR: ".
     */
    private static WakeLog wakeLog(String ref, boolean success, String error) {
        WakeLog log = new WakeLog();
        log.setRef(ref);
        log.setTimestamp(System.currentTimeMillis());
        log.setWakeType(WakeLog.WakeType.APP);
        log.setSuccess(success);
        log.setErrorMessage(error);
        return log;
    }

    @Test
    public void wakeLogShowsEachWakeAndDeleteEmptiesIt() {
        prefs().saveWakeLog(wakeLog("PC", true, null));
        prefs().saveWakeLog(wakeLog("Laptop", false, "offline"));
        // Page 2 holds tv_log.
        MainActivity main = startMain(2);
        main.findViewById(R.id.tv_log).performClick();
        ActivityController<LogActivity> controller = launch(LogActivity.class, nextStartedActivity());
        LogActivity log = controller.get();

        RecyclerView rows = log.findViewById(R.id.rv);
        // Rows appear in the order the logs were saved.
        assertEquals(2, rows.getChildCount());
        assertEquals("PC", text(rows.getChildAt(0), R.id.tv_ref));
        assertEquals("APP", text(rows.getChildAt(0), R.id.tv_type));
        assertEquals("SUCCESS", text(rows.getChildAt(0), R.id.tv_success));
        assertEquals("ERROR: offline", text(rows.getChildAt(1), R.id.tv_success));

        // Turned while it asks: the question closes, and asking again deletes.
        log.findViewById(R.id.btn_delete).performClick();
        shown(log, SimpleDialog.class);
        // recreate() yields a new activity instance, so log must be reassigned before any further
        // lookup.
        log = controller.recreate().get();
        log.findViewById(R.id.btn_delete).performClick();
        tap(shown(log, SimpleDialog.class), R.id.button_2);

        assertNull(prefs().getWakeLogList());
        assertEquals(0, ((RecyclerView) log.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /**
     * Builds an entry whose fix is at 47.5, 19.05 and whose geofence centre and 300 m radius match
     * the geofence saved in the test. Transition 1 is Play services' enter code, shown as "ENTER".
     */
    private static GeofencingLog geofencingLog(boolean wakeSent) {
        GeofencingLog log = new GeofencingLog();
        log.setRef("PC");
        log.setGeofenceTransition(1);
        log.setLatitude(47.5);
        log.setLongitude(19.05);
        log.setAccuracy(20);
        log.setGeofenceLatitude(47.4979);
        log.setGeofenceLongitude(19.0402);
        log.setGeofenceRadius(300);
        // wakeSent decides the row colour.
        log.setWakeSent(wakeSent);
        return log;
    }

    @Test
    public void geofencingLogMarksWakesOpensAFixOnTheMapAndDeleteEmptiesIt() {
        HostGeofence geofence = new HostGeofence();
        geofence.setHost(saveHost("PC"));
        geofence.setLatLng(new LatLng(47.4979, 19.0402));
        geofence.setRadius(300);
        prefs().saveGeofence(geofence);
        prefs().saveGeofenceLog(geofencingLog(true));
        prefs().saveGeofenceLog(geofencingLog(false));
        MainActivity main = startMain(0);
        main.findViewById(R.id.tv_geofence_log).performClick();
        ActivityController<GeofencingLogAcitivity> controller = launch(GeofencingLogAcitivity.class, nextStartedActivity());
        GeofencingLogAcitivity log = controller.get();

        RecyclerView rows = log.findViewById(R.id.rv);
        View first = rows.getChildAt(0);
        assertEquals("ENTER", text(first, R.id.tv_type));
        assertEquals("lat: 47.5", text(first, R.id.tv_lat));
        assertEquals("accuracy: 20.0 m", text(first, R.id.tv_accuracy));
        int orange = log.getResources().getColor(R.color.orange_transparent);
        // The row with a wake sent is orange; the row without one is white.
        assertEquals(orange, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(log.getResources().getColor(R.color.white_transparent),
                ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor());

        first.performClick();
        shown(log, GeofencingDialog.class);
        GoogleMap map = GeofenceTest.map(log.getSupportFragmentManager());
        assertEquals(2, map.getCircles().size());
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
        // The camera is centred on the fix latitude 47.5, not on the geofence centre 47.4979.
        assertEquals(47.5, map.getCameraTarget().latitude, 0);
        // Turned, the screen shows the same fix again.
        log = controller.recreate().get();
        shown(log, GeofencingDialog.class);
        assertEquals(47.5, GeofenceTest.map(log.getSupportFragmentManager()).getCameraTarget().latitude, 0);
        // Rows are looked up again on the recreated instance, and its adapter is the one checked
        // after delete.
        rows = log.findViewById(R.id.rv);

        log.findViewById(R.id.btn_delete).performClick();
        tap(shown(log, SimpleDialog.class), R.id.button_2);
        assertNull(prefs().getGeofencingLogList());
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
