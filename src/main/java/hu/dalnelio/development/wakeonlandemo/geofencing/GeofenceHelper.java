/*
 * Adds or removes the app's geofence through the Play Services location API while a blocking
 * progress dialog is shown. saveGeofence and deleteGeofence each show a dialog, unregister any
 * earlier save or delete callback, register a new one bound to the call's arguments, and connect
 * the shared client. Once the client connects, the callback issues the add or remove. Its result
 * dismisses the dialog, disconnects the client, updates PreferencesHelper on success and notifies
 * the optional listener. The single client, the two callback fields and the current dialog are
 * shared by every call.
 */
package hu.dalnelio.development.wakeonlandemo.geofencing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.util.DialogUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

/**
 * Singleton that owns one GoogleApiClient for all geofence add and remove calls; each call shows
 * its own progress dialog on the caller's screen. Each call registers its own connection callback,
 * connects, and disconnects once the result arrives.
 */
public class GeofenceHelper {

    /**
     * Created once by the first getInstance call, with the application context of the context
     * passed on that first call.
     */
    private static GeofenceHelper mInstance;

    /**
     * Built once with only LocationServices.API. Each request connects it, and the result or
     * security-exception paths disconnect it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Hold the callbacks registered by the latest save or delete call, so that the next call can
     * unregister them before it connects.
     */
    private GoogleApiClient.ConnectionCallbacks mSaveCallback;
    private GoogleApiClient.ConnectionCallbacks mDeleteCallback;

    /**
     * Holds only the dialog of the most recent call. showProgressDialog overwrites it, and every
     * dismiss path, including the failure listener, acts on whatever it holds at that moment.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Receives the application context from getInstance, so the connection-failure toast does not
     * depend on any screen staying alive.
     */
    private GeofenceHelper(final Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();

        // Registered once for the lifetime of the client, so it handles connection failures for
        // both save and delete requests.
        mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                DialogUtil.dismiss(mProgressDialog);
                Toast.makeText(context, "connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The context argument is used only on the first call, for its application context; later
     * calls get the existing instance whatever context they pass.
     */
    public static synchronized GeofenceHelper getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new GeofenceHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Uses the caller's context rather than the application context because the dialog appears on
     * the caller's screen. It is not cancelable, so only the dismiss calls in this class close it.
     */
    private void showProgressDialog(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.setCancelable(false);
        DialogUtil.show(mProgressDialog);
    }

    public void deleteGeofence(Context context, String ref, GeofenceListener geofenceListener) {
        showProgressDialog(context);

        // Clearing both callbacks means only this request's callback runs on connect; otherwise an
        // earlier save callback still registered would also fire and add its geofence again.
        if(mSaveCallback != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(mSaveCallback);
        }
        if(mDeleteCallback != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(mDeleteCallback);
        }

        initDeleteCallback(context, ref, geofenceListener);
        mGoogleApiClient.registerConnectionCallbacks(mDeleteCallback);

        mGoogleApiClient.connect();
    }

    public void saveGeofence(Context context, HostGeofence hostGeofence, GeofenceListener geofenceListener) {
        showProgressDialog(context);

        if(mSaveCallback != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(mSaveCallback);
        }
        if(mDeleteCallback != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(mDeleteCallback);
        }

        // The new callback captures hostGeofence and the listener and replaces the field, which is
        // why the previous callback was unregistered first.
        initSaveCallback(context, hostGeofence, geofenceListener);
        mGoogleApiClient.registerConnectionCallbacks(mSaveCallback);

        mGoogleApiClient.connect();
    }

    /**
     * Removal is keyed by the PendingIntent, not by a request id. Intent matching ignores extras,
     * so the ref does not narrow what is removed: any geofence registered with GeofenceUtil's
     * service intent is affected.
     */
    private void initDeleteCallback(final Context context, final String ref, final GeofenceListener geofenceListener) {
        mDeleteCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                LocationServices.GeofencingApi.removeGeofences(
                        mGoogleApiClient,
                        GeofenceUtil.getGeofencePendingIntent(context, ref)
                ).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        // Dismiss and disconnect run before the status check, so both happen on
                        // success and on failure alike.
                        DialogUtil.dismiss(mProgressDialog);
                        mGoogleApiClient.disconnect();
                        if(status.isSuccess()) {
                            // Clears the stored geofence only after Play Services confirms the
                            // removal; the optional listener hears only about success.
                            PreferencesHelper.getInstance(context).removeGeofence();
                            Toast.makeText(context, "geofence successfully deleted", Toast.LENGTH_SHORT).show();
                            if(geofenceListener != null) {
                                geofenceListener.onSuccess();
                            }
                        } else {
                            Toast.makeText(context, "geofence delete failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int i) {
                // A suspension dismisses the dialog but does not call disconnect, and the listener
                // is not called.
                DialogUtil.dismiss(mProgressDialog);
                Toast.makeText(context, "connection suspended", Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void initSaveCallback(final Context context, final HostGeofence hostGeofence,
                                  final GeofenceListener geofenceListener) {
        mSaveCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // addGeofences throws SecurityException when location permission is missing. In
                // that case the dialog is dismissed and the client disconnected.
                try {
                    // Registers the request built from hostGeofence with a PendingIntent that
                    // carries its host ref to GeofenceIntentService.
                    LocationServices.GeofencingApi.addGeofences(
                            mGoogleApiClient,
                            GeofenceUtil.getGeofencingRequest(hostGeofence),
                            GeofenceUtil.getGeofencePendingIntent(context, hostGeofence.getHost().getRef())
                    ).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            DialogUtil.dismiss(mProgressDialog);
                            mGoogleApiClient.disconnect();
                            if(status.isSuccess()) {
                                // Saving sets the last-event time to now, which
                                // GeofenceIntentService checks against a 30-minute window. For
                                // example, if the geofence is saved at 10:00 and the initial ENTER
                                // trigger arrives at 10:01, the event is logged but sends no wake,
                                // since 10:30 is not before 10:01.
                                PreferencesHelper.getInstance(context).saveGeofence(hostGeofence);
                                PreferencesHelper.getInstance(context).saveLastEvent(System.currentTimeMillis());
                                Toast.makeText(context, "geofence successfully saved", Toast.LENGTH_SHORT).show();
                                if(geofenceListener != null) {
                                    geofenceListener.onSuccess();
                                }
                            } else {
                                Toast.makeText(context, "geofence save failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "security exception", Toast.LENGTH_SHORT).show();
                    DialogUtil.dismiss(mProgressDialog);
                    mGoogleApiClient.disconnect();
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                DialogUtil.dismiss(mProgressDialog);
                Toast.makeText(context, "connection suspended", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Optional callback for a successful save or delete; nothing calls it on failure.
     */
    public interface GeofenceListener {
        void onSuccess();
    }
}
