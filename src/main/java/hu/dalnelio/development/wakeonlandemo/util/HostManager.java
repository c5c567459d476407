package hu.dalnelio.development.wakeonlandemo.util;

import android.content.Context;
import android.widget.Toast;

import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceHelper;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.widget.MyAppWidgetProvider;

/**
 * Helper class to manage saved Host items
 */
public class HostManager {

    /**
     * Save Host object. Also updates or cancels its timer.
     * @param context Context
     * @param host Host
     */
    public static void saveHost(Context context, Host host) {
        // The host is stored first, so the timer helpers act on the saved data.
        PreferencesHelper.getInstance(context).saveHost(context, host);

        //save timer
        if (host.isHasTimer()) {
            // A host with a timer gets its reminder set or updated; otherwise any existing timer
            // is cancelled, so switching the timer off takes effect.
            TimerHelper.updateReminder(context, host);
        } else {
            TimerHelper.cancelTimer(context, host);
        }

        // The toast uses the ref as the user-visible name.
        Toast.makeText(context, host.getRef() + " saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Delete a Host object, with the option to show a Toast
     * @param context Context
     * @param host Host
     */
    public static void deleteHost(Context context, Host host, boolean showToast) {
        // Deleting removes the host, its timer, its widget binding and a geofence that points to
        // it, so no trigger is left for a missing host.
        PreferencesHelper helper = PreferencesHelper.getInstance(context);

        //remove host
        helper.removeHost(host);

        //cancel timer
        if (host.isHasTimer()) TimerHelper.cancelTimer(context, host);

        //remove widget if host was set to some widget
        int widgetId = helper.getWidgetIdByHost(host.getRef());
        // -1 means no widget is bound to this host.
        if (widgetId != -1) {
            helper.removeWidgetAndHost(widgetId);
            // The widget is redrawn after its binding is removed so it stops showing the deleted
            // host.
            MyAppWidgetProvider.updateWidget(context, widgetId);
        }

        //remove geofence if host was set to it
        if (helper.getGeofence() != null && helper.getGeofence().getHost() != null
                && helper.getGeofence().getHost().getRef().equals(host.getRef())) {
            // The geofence is deleted only when it belongs to this host; other hosts keep theirs.
            GeofenceHelper.getInstance(context).deleteGeofence(context, host.getRef(), null);
        }

        if (showToast) Toast.makeText(context, host.getRef() + " deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Delete a Host object, and show a Toast
     * @param context Context
     * @param host Host
     */
    public static void deleteHost(Context context, Host host) {
        // Same as deleting with showToast set to true.
        deleteHost(context, host, true);
    }

    /**
     * Update a Host object (when edited)
     * @param context Context
     * @param oldHost  The old Host data
     * @param newHost  The new Host data
     */
    public static void updateHost(Context context, Host oldHost, Host newHost) {
        // The old entry is removed first so a changed ref does not leave the old ref in the list.
        PreferencesHelper helper = PreferencesHelper.getInstance(context);
        helper.removeHost(oldHost);

        //update timer
        if (oldHost.isHasTimer()) TimerHelper.cancelTimer(context, oldHost);
        // The old timer is cancelled before the new one is set, so a ref change leaves no timer
        // for the old ref.
        if (newHost.isHasTimer()) TimerHelper.updateReminder(context, newHost);

        //update widget if host was set to some widget
        int widgetId = helper.getWidgetIdByHost(oldHost.getRef());
        // The widget binding moves from the old ref to the new host under the same widget ID.
        if (widgetId != -1) {
            helper.removeWidgetAndHost(widgetId);
            helper.saveWidgetAndHost(widgetId, newHost);
            MyAppWidgetProvider.updateWidget(context, widgetId);
        }

        //update geofence if host was set to it
        HostGeofence pcFence = helper.getGeofence();
        // The geofence is rebound to the new host only when it pointed to the old ref.
        if (pcFence != null && pcFence.getHost() != null && pcFence.getHost().getRef().equals(oldHost.getRef())) {
            helper.removeGeofence();
            pcFence.setHost(newHost);
            // Registered again, so that location services' PendingIntent carries the new ref.
            GeofenceHelper.getInstance(context).saveGeofence(context, pcFence, null);
        }

        //save updated host
        helper.saveHost(context, newHost);

        // The host is saved last, after all its links have been moved.
        Toast.makeText(context, newHost.getRef() + " updated", Toast.LENGTH_SHORT).show();
    }
}
