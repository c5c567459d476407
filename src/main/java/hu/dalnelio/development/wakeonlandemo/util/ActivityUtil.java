package hu.dalnelio.development.wakeonlandemo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import hu.dalnelio.development.wakeonlandemo.EditActivity;
import hu.dalnelio.development.wakeonlandemo.GeofenceActivity;
import hu.dalnelio.development.wakeonlandemo.LocalHostsActivity;
import hu.dalnelio.development.wakeonlandemo.LogActivity;
import hu.dalnelio.development.wakeonlandemo.MainActivity;
import hu.dalnelio.development.wakeonlandemo.SelectHostActivity;

/**
 * Helper class to start activities
 */
public class ActivityUtil {

    /**
     * Start MainActivity
     * @param context Context
     * @param pageNum Page to show from the tab layout
     */
    public static void startMainActivity(Context context, int pageNum) {
        // The page number lets MainActivity open on a given tab of its tab layout.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(IntentExtras.EXTRA_PAGE_NUM, pageNum);
        context.startActivity(intent);
    }

    /**
     * Start LogActivity
     * @param context Context
     */
    public static void startLogActivity(Context context) {
        context.startActivity(new Intent(context, LogActivity.class));
    }

    /**
     * Start SelectHostActivity
     * @param callerActivity Calling activity
     */
    public static void startSelectActivity(Activity callerActivity) {
        Intent intent = new Intent(callerActivity, SelectHostActivity.class);
        // The request code marks the host selection result; the caller must match it in
        // onActivityResult.
        callerActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_HOST);
    }

    /**
     * Start GeofenceActivity
     * @param callerActivity Calling activity
     * @param ref Host reference
     */
    public static void startGeofenceActivityForResult(Activity callerActivity, String ref) {
        Intent intent = new Intent(callerActivity, GeofenceActivity.class);
        intent.putExtra(IntentExtras.EXTRA_HOST_REF, ref);
        // The request code marks the geofence result; it must differ from the select request code.
        callerActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_GEOFENCE);
    }

    /**
     * Start EditActivity
     * @param context Context
     * @param ref Host reference
     */
    public static void startEditActivity(Context context, String ref) {
        // The ref tells EditActivity which saved host to load.
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(IntentExtras.EXTRA_HOST_REF, ref);
        context.startActivity(intent);
    }

    /**
     * Start LocalHostsActivity
     */
    public static void startLocalHostsActivity(Context context) {
        context.startActivity(new Intent(context, LocalHostsActivity.class));
    }
}
