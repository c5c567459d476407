/*
 * Sends a timer-triggered wake request on the IntentService worker thread. It is started either by
 * the alarm receiver directly or by the WAKE action of the confirm notification. Both carry the
 * host ref as an extra, which is resolved to a saved Host before SendWake runs.
 */
package hu.dalnelio.development.wakeonlandemo.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.annotation.Nullable;

import hu.dalnelio.development.wakeonlandemo.asynctask.SendWake;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.IntentExtras;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

/**
 * Intent service called when triggered by alarm
 */
public class AlarmWakeIntentService extends IntentService {

    /**
     * Constructor
     */
    public AlarmWakeIntentService() {
        super("AlarmWakeIntentService");
    }

    /**
     * Called when the service should handle an intent
     *
     * @param intent Intent
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            String ref = intent.getStringExtra(IntentExtras.EXTRA_HOST_REF);
            // getHost returns null when no host is stored under this ref. Id 0 is the id
            // NotificationUtil posts under, so the next line clears any confirm notification.
            SendWake.start(this, PreferencesHelper.getInstance(this).getHost(ref), null, WakeLog.WakeType.TIMER);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        }
    }
}
