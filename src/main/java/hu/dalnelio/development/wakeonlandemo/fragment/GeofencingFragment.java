/*
 * Shows and manages one stored geofence tied to a saved host, drawing it on a Google Map and
 * letting the user turn it on, edit it, delete it or open its log. The stored geofence read from
 * PreferencesHelper is the single source of truth: updateLayout reloads it into mGeofence, syncs
 * the toggle and panel, and redraws the map, empty when none exists. Turning the toggle on with no
 * geofence starts host selection and then the geofence activity for that host; turning it off, or
 * confirming delete, removes it through GeofenceHelper, whose success callback calls updateLayout
 * again. The map arrives asynchronously, so drawing waits until both mMap and mGeofence are set.
 */
package hu.dalnelio.development.wakeonlandemo.fragment;

import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import hu.dalnelio.development.wakeonlandemo.GeofencingLogAcitivity;
import hu.dalnelio.development.wakeonlandemo.MainActivity;
import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.dialog.SelectDialog;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceHelper;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.util.ActivityUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.util.List;

public class GeofencingFragment extends Fragment implements OnMapReadyCallback {

    private ToggleButton mGeofToggleButton;
    private RelativeLayout mGeofenceLayout;
    /**
     * Null until onMapReady runs; every drawing path checks it first.
     */
    private GoogleMap mMap;
    private boolean isGeofChecked;
    /**
     * Cached copy of the stored geofence, refreshed only by updateLayout; null means no geofence
     * is set.
     */
    private HostGeofence mGeofence;

    public GeofencingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geofencing, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady may fire before or after updateLayout, so both call into updateMarker and
        // whichever runs last with both values present does the drawing.
        mapFragment.getMapAsync(this);

        mGeofToggleButton = (ToggleButton) view.findViewById(R.id.geof_toggle_button);
        mGeofenceLayout = (RelativeLayout) view.findViewById(R.id.layout_geofence);
        LinearLayout btnEditGeofence = (LinearLayout) view.findViewById(R.id.btn_edit_geofence);
        LinearLayout btnDeleteGeofence = (LinearLayout) view.findViewById(R.id.btn_delete_geofence);
        LinearLayout tvGeofenceLog = (LinearLayout) view.findViewById(R.id.tv_geofence_log);


        // This listener also fires when updateLayout calls setChecked and the state changes, so
        // its branches must stay consistent with a freshly reloaded mGeofence.
        mGeofToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isGeofChecked = isChecked;
                if (isGeofChecked) {
                    // No geofence yet: turning on means creating one, which needs at least one
                    // saved host.
                    if (mGeofence == null) {
                        List<Host> hosts = PreferencesHelper.getInstance(getActivity()).getHostList();
                        if (hosts != null && !hosts.isEmpty()) {
                            showSelectDialog();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.msg_no_hosts), Toast.LENGTH_SHORT).show();
                            ((MainActivity) getActivity()).showPage(MainActivity.PAGE_HOSTS);
                        }
                    } else {
                        showGeofenceLayout();
                    }
                } else {
                    // When the user turns the toggle off, the panel hides at once while the
                    // removal finishes asynchronously; mGeofence stays set until the success
                    // callback reloads it.
                    if (mGeofence != null) {
                        deleteGeofence();
                    }
                    hideGeofenceLayout();
                }
            }
        });
        // Sets the starting toggle and panel state from storage; a stored geofence checks the
        // toggle, which runs the listener's show branch.
        updateLayout();

        btnEditGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGeofence.getHost() != null) {
                    ActivityUtil.startGeofenceActivityForResult(getActivity(), mGeofence.getHost().getRef());
                }
            }
        });

        btnDeleteGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteGeofenceDialog();
            }
        });
        tvGeofenceLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GeofencingLogAcitivity.class);
                startActivity(intent);
            }
        });
        return view;
    }



    private void deleteGeofence() {
        if (mGeofence != null) {
            GeofenceHelper.getInstance(getActivity()).deleteGeofence(getActivity(), mGeofence.getHost().getRef(), new GeofenceHelper.GeofenceListener() {
                @Override
                public void onSuccess() {
                    updateLayout();
                }
            });
        }
    }

    private void showSelectDialog() {
        SelectDialog.getInstance(new SelectDialog.SelectListener() {
            @Override
            public void onHostSelected(Host host) {
                ActivityUtil.startGeofenceActivityForResult(getActivity(), host.getRef());
            }

            @Override
            public void onCancel() {
                // Cancelling leaves nothing stored, so reloading unchecks the toggle that started
                // the dialog.
                updateLayout();
            }
        }).show((AppCompatActivity) getActivity());

    }

    public void updateLayout() {
        if (getActivity() == null) {
            return;
        }
        // Assigned before setChecked below so that the listener it may trigger sees the new value;
        // after a delete it is null, so the listener's off branch does not delete a second time.
        mGeofence = PreferencesHelper.getInstance(getActivity()).getGeofence();

        isGeofChecked = mGeofence != null;
        if (isGeofChecked) {
            showGeofenceLayout();
        } else {
            hideGeofenceLayout();
        }
        mGeofToggleButton.setChecked(isGeofChecked);
        if (mMap != null) {
            // With no geofence stored, the map is left empty.
            mMap.clear();
            updateMarker();
        }
    }

    private void showGeofenceLayout() {
        mGeofenceLayout.setVisibility(View.VISIBLE);
    }

    private void hideGeofenceLayout() {
        mGeofenceLayout.setVisibility(View.GONE);
    }

    private void showConfirmDeleteGeofenceDialog() {
        SimpleDialog.create("Are you sure you want to delete this geofence?", "Cancel", "Delete", new SimpleDialog.Listener() {
            @Override
            public void onRightButtonClicked() {
               deleteGeofence();
            }

            @Override
            public void onLeftButtonClicked() {
            }
        }).show((AppCompatActivity) getActivity());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        updateMarker();
    }

    private void updateMarker() {
        // Nothing is drawn until both the map and a geofence exist.
        if (mMap != null && mGeofence != null) {
            // Clears earlier shapes so that repeated calls leave one circle and one marker.
            mMap.clear();
            LatLng loc = mGeofence.getLatLng();
            int rad = mGeofence.getRadius();
            int color = getResources().getColor(R.color.orange);
            int transparentColor = getResources().getColor(R.color.orange_transparent);
            // The stored radius is passed as the circle radius, which the Maps API reads in
            // meters.
            CircleOptions circleOptions = new CircleOptions()
                    .center(loc)
                    .radius(rad)
                    .fillColor(transparentColor)
                    .strokeColor(color)
                    .strokeWidth(8);
            mMap.addCircle(circleOptions);

            MarkerOptions options = new MarkerOptions();
            options.position(loc);
            options.title(mGeofence.getHost().getRef());
            // The info window snippet is a location string that Util builds from a Geocoder and
            // the geofence center.
            options.snippet(Util.getLocationString(new Geocoder(getActivity()), loc));
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_white_48dp));
            mMap.addMarker(options).showInfoWindow();
            // Zoom 16 centers the view closely on the geofence.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16.0f));
            
        }
    }

}
