package hu.dalnelio.development.wakeonlandemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.service.AlarmWakeIntentService;
import hu.dalnelio.development.wakeonlandemo.util.IntentExtras;
import hu.dalnelio.development.wakeonlandemo.util.NotificationUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

/**
 * Receives an event when the alarm is fired, and take action depending on the setting
 */
public class AlarmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * The host ref passed in the alarm intent is forwarded untouched; a null ref still reaches the
     * notification or the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String ref = intent.getStringExtra(IntentExtras.EXTRA_HOST_REF);

        // The confirm setting is read on every alarm, so changing it takes effect at the next
        // firing without rescheduling.
        boolean confirm = PreferencesHelper.getInstance(context).getConfirm();

        //if confirmation is needed, show a notification with a wake action; otherwise start the wake service directly
        if (confirm) {
            NotificationUtil.sendWakeConfirmNotification(context, ref, WakeLog.WakeType.TIMER);
        } else {
            startService(context, ref);
        }
    }

    /**
     * Start intent service
     *
     * @param context Context
     * @param ref     Host reference
     */
    private void startService(Context context, String ref) {
        Intent service = new Intent(context, AlarmWakeIntentService.class);
        service.putExtra(IntentExtras.EXTRA_HOST_REF, ref);
        // The wakeful start holds a wake lock until the service completes, so the device stays
        // awake while the wake is sent.
        startWakefulService(context, service);
    }
}
