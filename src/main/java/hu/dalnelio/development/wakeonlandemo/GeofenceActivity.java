/*
 * Lets the user place a circular geofence on a Google map for the host named by the "host_ref"
 * extra, either by tapping the map or by searching an address. onCreate needs a location
 * permission and an internet connection before start runs; otherwise it requests the permission,
 * and onRequestPermissionsResult tries again or finishes. start loads the stored geofence, wires
 * up the views and asks for the map asynchronously. Once onMapReady has stored mMap, map taps,
 * address searches and radius changes all update mGeofence and redraw its marker and circle.
 * Saving hands the geofence to GeofenceHelper and closes the screen when it reports success.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceHelper;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.util.AdMobUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.io.IOException;
import java.util.List;

public class GeofenceActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Radius step in metres; the seek bar is snapped to multiples of this.
     */
    private static final int UNIT = 100;
    /**
     * The seek bar offset: progress 0 means a 100 m radius, and the full range runs from 100 to
     * 1000 m.
     */
    private static final int MIN_RADIUS = 100;
    private static final int MAX_RADIUS = 1000;

    private static final String KEY_GEOFENCE = "geofence";

    private static final int REQUEST_CODE = 1;

    private Host mHost;

    /**
     * Null until onMapReady, so code that can run earlier checks it before use.
     */
    private GoogleMap mMap;
    private Geocoder mGeocoder;

    /**
     * Overwritten by every call to checkPermissionsAndInternet.
     */
    private boolean mHasLocationPermission;

    private ImageButton mBtnSearch;
    private TextView mBtnSave;
    private EditText mEtSearch;
    private SeekBar mSbRadius;
    private TextView mTvRadius;
    private LinearLayout mProgressLayout;

    /**
     * Geofence being edited; null until one is loaded, tapped or found by search. Several views
     * depend on it being null: the save button is disabled and the radius is shown at its minimum.
     */
    private HostGeofence mGeofence;
    private Marker mMarker;
    private Circle mCircle;

    /**
     * Built in start so updateUi and onMapReady can attach or detach the same listener.
     */
    private GoogleMap.OnMapClickListener mOnMapClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencing);

        AdMobUtil.addBanner(this, (RelativeLayout) findViewById(R.id.banner_container),
                getString(R.string.banner_geofencing));

        ImageView btnBack = ((ImageView) findViewById(R.id.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String ref = getIntent().getStringExtra("host_ref");
        // No null or empty check here, so a missing extra goes to PreferencesHelper as is.
        mHost = PreferencesHelper.getInstance(this).getHost(ref);

        if (checkPermissionsAndInternet()) {
            start();
        } else {
            // If the user answers, the result comes back to onRequestPermissionsResult with
            // REQUEST_CODE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
        }
    }

    private void start() {
        mGeocoder = new Geocoder(this);

        mOnMapClickListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mGeofence == null) {
                    // The first tap creates a geofence with the minimum radius for this host;
                    // later taps only move its centre.
                    initGeofence();
                }
                mGeofence.setLatLng(latLng);
                updateMarker();
            }
        };

        // Only one geofence is stored. It is shown only when it belongs to this host; a geofence
        // saved here for this host replaces another host's.
        mGeofence = PreferencesHelper.getInstance(this).getGeofence();
        if (mGeofence != null && (mHost == null || !mHost.getRef().equals(mGeofence.getHost().getRef()))) {
            mGeofence = null;
        }

        initUi();
        updateUi();

        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Leads to onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);
    }

    /**
     * Going offline finishes the activity as a side effect, besides returning false.
     */
    private boolean checkInternetConnection() {
        if (Util.isOnline(this)) {
            return true;
        } else {
            Toast.makeText(this, "internet connection needed", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    }

    /**
     * Either fine or coarse location is enough. With no permission, && skips the internet check,
     * so no toast appears and the activity doesn't finish.
     */
    private boolean checkPermissionsAndInternet() {
        mHasLocationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return mHasLocationPermission && checkInternetConnection();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        mHasLocationPermission = true;
                    }
                } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        mHasLocationPermission = true;
                    }
                }
            }
            // This re-reads the actual permission state and overwrites the flags set in the loop
            // above, so the loop's result doesn't decide the outcome.
            if (checkPermissionsAndInternet()) {
                start();
            } else {
                Toast.makeText(this, "permission needed to access location", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void initUi() {
        mBtnSearch = (ImageButton) findViewById(R.id.btn_search);
        mBtnSave = (TextView) findViewById(R.id.saveButton);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mSbRadius = (SeekBar) findViewById(R.id.sb_radius);
        mTvRadius = (TextView) findViewById(R.id.tv_radius);
        mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        if (mGeofence != null) {
            mBtnSave.setEnabled(true);
        }

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGeofence();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAddress();
            }
        });

        // Progress runs from 0 to 900 and is added to MIN_RADIUS to give the radius.
        mSbRadius.setMax(MAX_RADIUS - MIN_RADIUS);
        mSbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds any off-step value up to the next multiple of 100. For example, progress
                // 250 leaves rest 50, so the bar is set to 300. That call fires this listener
                // again with 300, which then updates the radius to 400 m. Only step values reach
                // updateRadius.
                int rest = progress % UNIT;
                if (rest != 0) {
                    mSbRadius.setProgress(mSbRadius.getProgress() + (UNIT - rest));
                } else {
                    updateRadius(progress);
                    if (mMap != null) {
                        updateMarker();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats the keyboard's search action like the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAddress();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Moves the stored geofence, or its absence, into the views. With no geofence it clears the
     * search text, resets the radius to its minimum, removes any drawn shapes and turns on map
     * taps. With a geofence it fills the search text with the geocoded address of the centre and
     * sets the seek bar to radius minus MIN_RADIUS. In start it runs before the map exists, so the
     * listener changes happen only if mMap is already set.
     */
    private void updateUi() {
        if (mGeofence == null) {
            mEtSearch.setText("");
            mBtnSave.setEnabled(false);
            mSbRadius.setProgress(0);
            mTvRadius.setText(Integer.toString(MIN_RADIUS));
            removeMarker();

            if (mMap != null) {
                mMap.setOnMapClickListener(mOnMapClickListener);
            }

        } else {
            mEtSearch.setText(Util.getLocationString(mGeocoder, mGeofence.getLatLng()));
            mSbRadius.setProgress(mGeofence.getRadius() - MIN_RADIUS);
            mTvRadius.setText(Integer.toString(mGeofence.getRadius()));

            if (mMap != null) {
                mMap.setOnMapClickListener(null);
            }
        }
    }

    /**
     * New geofences start at MIN_RADIUS with the bar at 0 and become savable at once, though they
     * have no centre until the caller sets one.
     */
    private void initGeofence() {
        mGeofence = new HostGeofence();
        mGeofence.setRadius(MIN_RADIUS);
        mGeofence.setHost(mHost);
        mSbRadius.setProgress(0);
        mBtnSave.setEnabled(true);
    }

    /**
     * The label is updated even with no geofence, so the bar still shows the metres it would give.
     */
    private void updateRadius(int progress) {
        if (mGeofence != null) {
            mGeofence.setRadius(progress + MIN_RADIUS);
        }
        mTvRadius.setText(Integer.toString(progress + MIN_RADIUS));
    }

    private void searchAddress() {
        Util.hideSoftKeyboard(GeofenceActivity.this);
        String addressStr = mEtSearch.getText().toString();

        if (addressStr.length() > 0) {
            try {
                // Only the first geocoder match is used, and it replaces the current centre while
                // keeping the radius. An IOException, for example with no geocoding service
                // available, is logged and shown in a toast.
                List<Address> addressList = mGeocoder.getFromLocationName(addressStr, 1);
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    if (mGeofence == null) {
                        initGeofence();
                    }
                    mGeofence.setLatLng(latLng);
                    updateMarker();
                } else {
                    Toast.makeText(this, "address not found", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "address search failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when no geofence has been placed. The activity finishes only from the success
     * callback, so it stays open if saving doesn't succeed.
     */
    private void saveGeofence() {
        if (mGeofence != null) {
            GeofenceHelper.getInstance(this).saveGeofence(this, mGeofence, new GeofenceHelper.GeofenceListener() {
                @Override
                public void onSuccess() {
                    GeofenceActivity.this.finish();
                }
            });
        }
    }

    // onMapReady() is called when the map is ready to be used.
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Moves the camera to the user's position only while no geofence marker is shown,
                // so location updates don't pull the view away from a placed geofence. The loading
                // overlay hides on the first location update.
                if (mMarker == null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            16));
                }
                mProgressLayout.setVisibility(View.GONE);
            }
        });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                animateCamera(marker);
                // Returning false keeps the map's default marker-click behaviour, such as showing
                // the title and address snippet, on top of the zoom.
                return false;
            }
        });
        mMap.setMyLocationEnabled(true);

        // Draws a geofence that was loaded before the map finished loading.
        if (mGeofence != null) {
            updateMarker();
        }

        mMap.setOnMapClickListener(mOnMapClickListener);
    }

    /**
     * Redraws the geofence as one circle of the chosen radius plus a marker titled with the host's
     * name and snippeted with its address, then zooms to it. It first removes the old marker and
     * circle so only one pair exists. It does nothing until the geofence has a centre, and it
     * needs mMap to be set.
     */
    private void updateMarker() {
        if (mGeofence != null) {
            LatLng latLng = mGeofence.getLatLng();
            int radius = mGeofence.getRadius();
            if (latLng != null) {
                removeMarker();

                int color = getResources().getColor(R.color.orange);
                int fillColor = getResources().getColor(R.color.orange_transparent);

                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(radius)
                        .fillColor(fillColor)
                        .strokeColor(color)
                        .strokeWidth(8);
                mCircle = mMap.addCircle(circleOptions);

                MarkerOptions markerCircleOptions = new MarkerOptions();
                markerCircleOptions.position(latLng);
                markerCircleOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_white_48dp));
                markerCircleOptions.title(mHost.getRef());
                markerCircleOptions.snippet(Util.getLocationString(mGeocoder, mGeofence.getLatLng()));

                mMarker = mMap.addMarker(markerCircleOptions);

                animateCamera(mMarker);
            }
        }
    }

    private void removeMarker() {
        if (mMarker != null) {
            mMarker.remove();
        }
        if (mCircle != null) {
            mCircle.remove();
        }
    }

    /**
     * Zoom level 16 matches the level used when centring on the user's location.
     */
    private void animateCamera(Marker marker) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
    }
}
