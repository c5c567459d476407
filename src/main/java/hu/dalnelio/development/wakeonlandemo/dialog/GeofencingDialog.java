/*
 * Draws one stored geofencing log entry on a Google map inside a titleless dialog with a
 * transparent window. getInstance or setGeofencingLog must run before the dialog is shown, because
 * onCreateView reads the log back from the arguments and has nothing to read on a fragment without
 * them. onCreateView looks up the map fragment through this dialog's own fragment manager and
 * requests the map. When the map is ready, onMapReady redraws both circles and both markers.
 * onCancel and onDestroy each remove that map fragment from the same manager.
 */
package hu.dalnelio.development.wakeonlandemo.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceUtil;
import hu.dalnelio.development.wakeonlandemo.model.GeofencingLog;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one geofencing log entry on a map: the geofence circle with its marker, and the reported
 * location circle with its marker. The setter also keeps the log in the arguments, so a fragment
 * recreated after a rotation shows it again.
 */
public class GeofencingDialog extends DialogFragment implements OnMapReadyCallback {

    /**
     * Bundle key shared by the setter, which writes the log, and onCreateView, which reads it
     * back.
     */
    private static final String KEY_GEOFENCING_LOG = "geofencing_log";

    /**
     * After onCreateView this always holds the copy read from the arguments, so a recreated
     * instance with an empty field still has a log to draw.
     */
    private GeofencingLog mGeofencingLog;
    /**
     * Set in onCreateView and read by onCancel and onDestroy; it stays null if the view was never
     * created, which is why both removals check it.
     */
    private SupportMapFragment mSupportMapFragment;

    public static GeofencingDialog getInstance(GeofencingLog geofencingLog) {
        GeofencingDialog dialog = new GeofencingDialog();
        dialog.setGeofencingLog(geofencingLog);
        return dialog;
    }

    public void setGeofencingLog(GeofencingLog geofencingLog) {
        mGeofencingLog = geofencingLog;
        // A fresh Bundle replaces any earlier arguments, so calling the setter twice leaves only
        // the last log. Call it before the dialog is shown.
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_GEOFENCING_LOG, geofencingLog);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // GeofencingLog must be Serializable for this round trip through the Bundle.
        mGeofencingLog = (GeofencingLog) getArguments().getSerializable(KEY_GEOFENCING_LOG);
        View view = layoutInflater.inflate(R.layout.dialog_geofencing, viewGroup, false);
        // The lookup uses getFragmentManager(), the manager that holds this dialog, not a child
        // manager, so the removals below go through the same manager.
        mSupportMapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, once the map is ready, not during this call.
        mSupportMapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width with content height; the transparent background leaves only the inflated
            // layout visible.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        updateMarker(gMap);
    }

    private void updateMarker(GoogleMap gMap) {

        // Clearing first means a repeated onMapReady draws each circle and marker once, not twice.
        gMap.clear();

        // add geofence
        LatLng geofenceCenter = new LatLng(mGeofencingLog.getGeofenceLatitude(), mGeofencingLog.getGeofenceLongitude());
        // Circle radius is in meters, so a geofence radius of 100 draws a circle 100 m wide from
        // the center outward.
        int geofenceRadius = mGeofencingLog.getGeofenceRadius();
        int geofenceStrokeColor = getResources().getColor(R.color.orange);
        int geofenceFillColor = getResources().getColor(R.color.orange_transparent);
        gMap.addCircle(new CircleOptions()
                .center(geofenceCenter)
                .radius(geofenceRadius)
                .fillColor(geofenceFillColor)
                .strokeColor(geofenceStrokeColor));

        MarkerOptions geofenceMarkerOptions = new MarkerOptions();
        geofenceMarkerOptions.position(geofenceCenter);
        geofenceMarkerOptions.title(mGeofencingLog.getRef());
        // The snippet is whatever text Util builds from the geofence center with a Geocoder on
        // this activity.
        geofenceMarkerOptions.snippet(Util.getLocationString(new Geocoder(getActivity()), geofenceCenter));
        geofenceMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_white_48dp));
        // Google Maps shows one info window at a time, so the location marker's window opened at
        // the end replaces this one.
        gMap.addMarker(geofenceMarkerOptions).showInfoWindow();

        // add location
        LatLng location = new LatLng(mGeofencingLog.getLatitude(), mGeofencingLog.getLongitude());
        // The cast drops the fraction: an accuracy of 12.9 becomes a 12 m circle.
        int accuracy = (int) mGeofencingLog.getAccuracy();
        int strokeColor = ContextCompat.getColor(getActivity(), R.color.blue);
        int fillColor = ContextCompat.getColor(getActivity(), R.color.blue_transparent);
        gMap.addCircle(new CircleOptions()
                .center(location)
                .radius(accuracy)
                .fillColor(fillColor)
                .strokeColor(strokeColor));

        MarkerOptions locationMarkerOptions = new MarkerOptions();
        locationMarkerOptions.position(location);
        locationMarkerOptions.title(GeofenceUtil.getEvent(mGeofencingLog.getGeofenceTransition()));
        // The timestamp is treated as epoch milliseconds and shown as year.month.day. then
        // hour:minute:second on a 24-hour clock, in the default locale.
        locationMarkerOptions.snippet(new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss", Locale.getDefault()).format(new Date(mGeofencingLog.getTimestamp())));
        locationMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_blue));
        gMap.addMarker(locationMarkerOptions).showInfoWindow();
        // The camera centers on the reported location at zoom 16, not on the geofence, so a
        // distant geofence circle may fall off-screen.
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
    }

    @Override
    public void onDestroy() {
        // The map fragment is removed in both onDestroy and onCancel. Without this, the manager
        // keeps it after the dialog is gone. During a rotation onDestroy comes after the state is
        // saved, so the removal may be lost; the restored dialog then uses the restored map.
        if (mSupportMapFragment != null) {
            // A plain commit would throw once the state has been saved, which is why this path
            // allows state loss.
            getFragmentManager().beginTransaction().remove(mSupportMapFragment).commitAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mSupportMapFragment != null) {
            // A back press or an outside touch runs this while the dialog is still showing;
            // onDestroy follows and issues its own removal.
            getFragmentManager().beginTransaction().remove(mSupportMapFragment).commit();
        }
        super.onCancel(dialog);
    }
}
