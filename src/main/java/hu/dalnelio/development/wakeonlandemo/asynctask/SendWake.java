/*
 * Sends a Wake-on-LAN magic packet over UDP to a Host's IP and port, and records every attempt as
 * a WakeLog through saveLog. The constructor is private, so the two static start methods are the
 * only way to run it. The activity variant checks the host, then connectivity, then an optional
 * confirmation dialog; the context variant checks only the host. In the background, createBytes
 * uses validateMac to build the packet and wakeUp sends it. onPostExecute logs the outcome, shows
 * a toast, calls the listener, optionally posts a notification and closes a WakeActivity.
 */
package hu.dalnelio.development.wakeonlandemo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.WakeActivity;
import hu.dalnelio.development.wakeonlandemo.dialog.SimpleDialog;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.NotificationUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;
import hu.dalnelio.development.wakeonlandemo.util.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendWake extends AsyncTask<Void, Void, Boolean> {

    /**
     * Inserted between byte pairs when validateMac expands a bare 12-character MAC.
     */
    public static final char SEPARATOR = ':';

    /**
     * Every early failure here saves a failed log and closes a WakeActivity without running the
     * task. Cancelling the confirmation dialog closes a WakeActivity without saving any log.
     */
    public static void start(final AppCompatActivity activity, final Host host, final WakeListener wakeListener, final WakeLog.WakeType wakeType) {
        if(host != null) {
            if (Util.isOnline(activity)) {
                if (PreferencesHelper.getInstance(activity).getConfirm()) {
                    SimpleDialog simpleDialog = SimpleDialog.create(String.format(activity.getString(R.string.msg_confirm_wake), host.getRef()),
                            "Cancel", "Wake", new SimpleDialog.Listener() {
                                @Override
                                public void onLeftButtonClicked() {
                                    if(activity instanceof WakeActivity)
                                        activity.finish();
                                }

                                @Override
                                public void onRightButtonClicked() {
                                    new SendWake(activity, host, wakeListener, wakeType).execute();
                                }
                            });
                    simpleDialog.show(activity);
                } else {
                    new SendWake(activity, host, wakeListener, wakeType).execute();
                }
            } else {
                Toast.makeText(activity, "offline", Toast.LENGTH_SHORT).show();
                saveLog(activity, host.getRef(), wakeType, false, "offline");
                if(activity instanceof WakeActivity)
                    activity.finish();
            }
        }
        else {
            Toast.makeText(activity, "host is null", Toast.LENGTH_SHORT).show();
            saveLog(activity, "unknown", wakeType, false, "host is null");
            if(activity instanceof WakeActivity)
                activity.finish();
        }
    }

    /**
     * Skips the connectivity check and the confirmation dialog, so it needs only a Context and not
     * an activity.
     */
    public static void start(Context context, Host host, WakeListener wakeListener, WakeLog.WakeType wakeType) {
        if (host != null) {
            new SendWake(context, host, wakeListener, wakeType).execute();
        } else {
            Toast.makeText(context, "host is null", Toast.LENGTH_SHORT).show();
            saveLog(context, "unknown", wakeType, false, "host is null");
        }
    }

    public interface WakeListener {

        void onSuccess();

        void onError();
    }

    private Context mContext;
    private Host mHost;
    private WakeListener mWakeListener;
    private WakeLog.WakeType mWakeType;
    /**
     * Set only when doInBackground fails, so logs of successful wakes carry a null error message.
     */
    private String mErrorMessage;

    private SendWake(Context context, Host host, WakeListener wakeListener, WakeLog.WakeType wakeType) {
        mContext = context;
        mHost = host;
        mWakeListener = wakeListener;
        mWakeType = wakeType;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Any exception, including one from parsing a malformed MAC, becomes a false result, and
        // its message is kept for the log.
        try {
            wakeUp();
        } catch (Exception e) {
            mErrorMessage = e.getMessage();
            return false;
        }

        return true;
    }

    /**
     * When validateMac finds no MAC it returns null; indexing that result then throws, which
     * doInBackground turns into a failed wake.
     */
    private byte[] createBytes() {

        String macStr = mHost.getMac();
        String[] macBytes = validateMac(macStr);

        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Each pair is parsed as base 16 and narrowed, e.g. "FF" → 255 → (byte) -1, which is
            // bit pattern 0xFF.
            bytes[i] = (byte) Integer.parseInt(macBytes[i], 16);
        }

        // Magic packet: 6 bytes of 0xFF followed by the MAC repeated 16 times
        byte[] buffer = new byte[6 + 16 * bytes.length];
        for (int i = 0; i < 6; i++) {
            buffer[i] = (byte) 0xff;
        }

        // Buffer length is 6 + 16 × 6 = 102, and copies start at offsets 6, 12, …, 96, giving
        // exactly 16 repetitions.
        for (int i = 6; i < buffer.length; i += bytes.length) {
            System.arraycopy(bytes, 0, buffer, i, bytes.length);
        }
        return buffer;
    }

    private void wakeUp() throws Exception {

        // Accepts a hostname or a literal address; a hostname is resolved here, off the UI thread.
        InetAddress address = InetAddress.getByName(mHost.getIp());
        byte[] bytes = createBytes();
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, mHost.getPort());
        // Uses an unbound ephemeral socket, and the finally block closes it even when send throws.
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(packet);
        } finally {
            socket.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // Saves the log before any listener runs, and guards against a null host.
        saveLog(mContext, mHost == null ? "null" : mHost.getRef(), mWakeType, success, mErrorMessage);

        if (mHost != null) {
            boolean sendNotif = PreferencesHelper.getInstance(mContext).getSendNotif();
            if (success) {
                Toast.makeText(mContext, "Wake completed to " + mHost.getRef(), Toast.LENGTH_SHORT).show();
                if (mWakeListener != null)
                    mWakeListener.onSuccess();
                if (sendNotif)
                    NotificationUtil.sendNotification(mContext, "success " + mHost.getRef() + " " + mWakeType);
            } else {
                Toast.makeText(mContext, "Wake failed", Toast.LENGTH_SHORT).show();
                if (mWakeListener != null)
                    mWakeListener.onError();
                if (sendNotif)
                    NotificationUtil.sendNotification(mContext, "error " + mHost.getRef() + " " + mWakeType);
            }
        }
        // Closes a WakeActivity whatever the outcome, so the wake-only screen never stays open.
        if(mContext instanceof WakeActivity)
            ((WakeActivity) mContext).finish();

    }

    /**
     * Normalises a MAC and returns its six hex pairs, or null if no MAC is found. ';' is first
     * turned into ':'. A 12-character alphanumeric string gets separators inserted, e.g.
     * "001A2B3C4D5E" → "00:1A:2B:3C:4D:5E". The regex then takes the first MAC found anywhere in
     * the string, allowing '-' or ':' per gap, and splits it on either separator.
     */
    private static String[] validateMac(String macAddress) {

        macAddress = macAddress.replace(";", ":");

        if (macAddress.matches("([a-zA-Z0-9]){12}")) {

            String tmpMac = "";
            for (int i = 0; i < macAddress.length(); i++) {
                // True at i = 2, 4, 6, 8, 10, so exactly five separators are inserted before those
                // characters.
                if ((i > 1) && (i % 2 == 0)) {
                    tmpMac += SEPARATOR;
                }// if
                tmpMac += macAddress.charAt(i);
            }// for

            macAddress = tmpMac;
        }// if

        Pattern pattern = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})");
        Matcher matcher = pattern.matcher(macAddress);

        if (matcher.find()) {
            String foundMac = matcher.group();
            String[] macArray = foundMac.split("(\\:|\\-)");
            return macArray;
        }

        return null;
    }

    /**
     * Timestamps with the current wall-clock time and leaves storage to PreferencesHelper. It is
     * called for both successes and failures.
     */
    private static void saveLog(Context context, String ref, WakeLog.WakeType wakeType, boolean success, String errorMessage) {
        WakeLog wakeLog = new WakeLog();
        wakeLog.setRef(ref);
        wakeLog.setTimestamp(System.currentTimeMillis());
        wakeLog.setWakeType(wakeType);
        wakeLog.setSuccess(success);
        wakeLog.setErrorMessage(errorMessage);
        PreferencesHelper.getInstance(context).saveWakeLog(wakeLog);
    }

}
