/*
 * Drives a home-screen widget that wakes a saved host with one tap. For each widget id, onUpdate
 * looks up the host bound to that id in PreferencesHelper. If a host is bound, the widget shows
 * its ref and a tap opens WakeActivity. If none is bound, the widget shows a label, and a tap
 * opens MainActivity when no hosts exist or SelectHostActivity when some do. onDeleted drops the
 * binding for removed widgets. The static updateWidget and updateWidgets broadcast
 * ACTION_APPWIDGET_UPDATE to this provider, which leads back into onUpdate.
 */
package hu.dalnelio.development.wakeonlandemo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import hu.dalnelio.development.wakeonlandemo.MainActivity;
import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.SelectHostActivity;
import hu.dalnelio.development.wakeonlandemo.WakeActivity;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

import java.util.List;

public class MyAppWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "MyAppWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

            // A null result means no host is bound to this widget instance yet.
            Host host = PreferencesHelper.getInstance(context).getHostByWidgetId(appWidgetId);

            if (host != null) {
                views.setTextViewText(R.id.text, host.getRef());
                // The widget id serves as the request code, so each instance gets its own
                // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with
                // the current host.
                views.setOnClickPendingIntent(R.id.layout, getWakePendingIntent(context, appWidgetId, host));
            } else {
                views.setTextViewText(R.id.text, context.getString(R.string.widget_lbl));
                List<String> hostRefList = PreferencesHelper.getInstance(context).getRefList();

                // A null or empty ref list means no host has been saved, so the tap goes to the
                // main screen instead of a picker with nothing to choose from.
                if(hostRefList == null || hostRefList.isEmpty()) {//no devices
                    views.setOnClickPendingIntent(R.id.layout, getMainActivityPendingIntent(context, appWidgetId));
                } else {
                    // With no host, the host_ref extra is sent as an empty string, while widget_id
                    // tells the picker which instance to bind.
                    views.setOnClickPendingIntent(R.id.layout, getSelectDialogPendingIntent(context, appWidgetId, null));
                }
            }

            // Each instance is pushed separately, because its views depend on its own binding.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private PendingIntent getMainActivityPendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Passing a host fills host_ref with its ref; null sends an empty string.
     */
    private PendingIntent getSelectDialogPendingIntent(Context context, int requestCode, final Host host) {
        Intent intent = new Intent(context, SelectHostActivity.class);
        intent.putExtra("widget_id", requestCode);
        intent.putExtra("host_ref", (host == null) ? "" : host.getRef());
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getWakePendingIntent(Context context, int requestCode, final Host host){
        Intent intent = new Intent(context, WakeActivity.class);
        intent.putExtra("host_ref", host.getRef());
        // Tags the wake as started from the widget.
        intent.putExtra("wake_type", WakeLog.WakeType.WIDGET);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The size keys of the options bundle exist only from Jelly Bean on, so older versions
        // skip all of this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            Log.d("***", "min: " + minWidth + " " + minHeight);
            Log.d("***", "max: " + maxWidth + " " + maxHeight);

            // Matches when minHeight < maxHeight < minWidth < maxWidth. With 100, 150, 200 and
            // 300, s = min(300, 100) = 100, x = (300 - 100) / 2 = 100 and y = 0.
            if (minHeight < maxHeight && maxHeight < minWidth && minWidth < maxWidth) {
                int s = Math.min(maxWidth, minHeight);
                Log.d("***", "size: " + s);
                int x = (maxWidth - s) / 2;
                int y = (minHeight - s) / 2;

            }
            else if (minHeight < minWidth && minWidth < maxHeight && maxHeight < maxWidth) {
                // Matches when minHeight < minWidth < maxHeight < maxWidth. With 100, 150, 200 and
                // 300, s = min(300, 200) = 200, x = 50 and y = 0.
                int s = Math.min(maxWidth, maxHeight);
                Log.d("***", "size: " + s);
                int x = (maxWidth - s) / 2;
                int y = (maxHeight - s) / 2;
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.d(TAG, "widget deleted with id: " + appWidgetId);
            // Removes the stored link between this widget id and its host, so a later update finds
            // no binding for it.
            PreferencesHelper.getInstance(context).removeWidgetAndHost(appWidgetId);
        }
    }

    /**
     * Lets other code redraw one widget after its host binding changes, without waiting for the
     * system's update cycle.
     */
    public static void updateWidget(Context context, int widgetId) {
        Log.d(TAG, "sending widget update with id: " + widgetId);
        Intent intent = new Intent(context, MyAppWidgetProvider.class);
        // The action must be ACTION_APPWIDGET_UPDATE for the onUpdate callback
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Only the given widget instance is updated
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
        // Broadcast the intent to our receiver
        context.sendBroadcast(intent);
    }

    public static void updateWidgets(Context context) {
        Intent updateIntent = new Intent(context, MyAppWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Use an array and EXTRA_APPWIDGET_IDS instead of AppWidgetManager.EXTRA_APPWIDGET_ID,
        // since it seems the onUpdate() is only fired on that:
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
        ComponentName thisName = new ComponentName(context, MyAppWidgetProvider.class);
        // Collects every placed instance of this provider, so all of them are redrawn. An empty
        // array leaves nothing to update.
        int[] ids = widgetMgr.getAppWidgetIds(thisName);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }
}
