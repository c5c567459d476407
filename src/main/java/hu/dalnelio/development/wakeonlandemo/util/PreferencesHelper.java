package hu.dalnelio.development.wakeonlandemo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.dalnelio.development.wakeonlandemo.model.GeofencingLog;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.widget.MyAppWidgetProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to handle SharedPreferences operations
 */
public class PreferencesHelper {
    /**
     * All values live in one private preference file called prefs.
     */
    private static final String PREFS_NAME = "prefs";
    /**
     * The fields are static, so the first context passed decides which preference file is used for
     * the rest of the process.
     */
    private static PreferencesHelper mInstance;
    private static SharedPreferences mPrefs;
    private static SharedPreferences.Editor mEditor;
    private static Gson mGson;

    private static final String KEY_PC_LIST = "ref_list";
    private static final String KEY_PC_DATA = "pc_data";
    private static final String KEY_GEOFENCE = "geofence";
    private static final String KEY_WAKELOG = "wakelog";
    private static final String KEY_GEOFENCING_LOG = "geofencing_log";
    private static final String KEY_LAST_GEOF_EVENT = "last_geof_event";
    private static final String KEY_WIDGET = "widget";
    private static final String KEY_NOTIF = "notif";
    private static final String KEY_CONFIRM = "confirm";

    /**
     * Private constructor. Can't initialize this class, only get the instance
     *
     * @param context Application context
     */
    private PreferencesHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One shared editor is reused for every write, and each write applies at once.
        mEditor = mPrefs.edit();
        mGson = new Gson();
    }

    /**
     * Get instance
     *
     * @param context Application context
     */
    public static PreferencesHelper getInstance(Context context) {
        // Creation is not synchronized; calls from several threads at first use can each build an
        // instance.
        if (mInstance == null) {
            mInstance = new PreferencesHelper(context);
        }
        return mInstance;
    }

    /**
     * Converts an object to JSON string, and saves that with a <String, String> pair
     *
     * @param key   String key
     * @param value Any object
     */
    private void saveObject(String key, Object value) {
        // A null value is stored as an empty string, which getObject reads back as null.
        if (value == null) {
            saveString(key, "");
        } else {
            // The key is checked only for a non-null value; a null value with an empty key is
            // still written.
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("key is empty or null");
            } else {
                saveString(key, mGson.toJson(value));
            }
        }
    }

    /**
     * Get any object by key, converted from JSON String
     *
     * @param key   String key to search for
     * @param clazz Class to be converted to
     * @return The converted object, or null if nothing is saved
     */
    public Object getObject(String key, Type clazz) {
        // A missing key returns null, the same as a stored empty string.
        String json = getString(key, null);
        if (!TextUtils.isEmpty(json) && clazz != null) {
            return mGson.fromJson(json, clazz);
        }
        return null;
    }

    /**
     * Save list
     * @param key Key
     * @param value The list to be saved
     * @param <T> Class of list elements
     */
    public <T> void saveList(String key, List<T> value) {
        // saveObject makes the list into JSON, which getList reads back.
        saveObject(key, value);
    }

    /**
     * Get list
     * @param key Key
     * @param clazz List element class
     * @param <T> List element type
     * @return List
     */
    public <T> List<T> getList(String key, Class<T> clazz) {
        String json = getString(key, null);
        if (!TextUtils.isEmpty(json) && clazz != null) {
            // The element type is built from clazz, as T is erased at run time.
            Type listType = TypeToken.getParameterized(List.class, clazz).getType();
            return mGson.fromJson(json, listType);
        }
        return null;
    }

    /**
     * Save JSON String
     *
     * @param key   String key
     * @param value JSON String
     */
    private void saveString(String key, String value) {
        mEditor.putString(key, value);
        // apply writes in the background, so a reader right after sees the new value in memory but
        // it may not be on disk yet.
        mEditor.apply();
    }

    /**
     * Save long
     *
     * @param key   String key
     * @param value long
     */
    private void saveLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.apply();
    }

    /**
     * Save int
     *
     * @param key   String key
     * @param value int
     */
    private void saveInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    /**
     * Get JSON String from SharedPreferences
     *
     * @param key          String key
     * @param defaultValue Default value
     * @return String retrieved by key
     */
    private String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /**
     * Get long from SharedPreferences
     *
     * @param key          String key
     * @param defaultValue Default value
     * @return long retrieved by key
     */
    private long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    /**
     * Get int from SharedPreferences
     * @param key          String key
     * @param defaultValue Default value
     * @return int retrieved by key
     */
    private int getInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    /**
     * Save boolean
     * @param key   String key
     * @param value boolean
     */
    private void saveBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    /**
     * Get boolean
     * @param key         String key
     * @param defValue    Default value
     * @return Boolean value retrieved by key
     */
    private boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    /**
     * Save boolean for notification
     *
     * @param value true if sending notification can be done, false otherwise
     */
    public void saveSendNotif(boolean value) {
        saveBoolean(KEY_NOTIF, value);
    }

    /**
     * Get boolean for notification
     * @return true if sending notification can be performed, false otherwise
     */
    public boolean getSendNotif() {
        // Notifications are on by default until the user saves a value.
        return getBoolean(KEY_NOTIF, true);
    }

    /**
     *  Save boolean which stores whether to show an action in notifications for confirming waking up PC
     *
     * @param value boolean
     */
    public void saveConfirm(boolean value) {
        saveBoolean(KEY_CONFIRM, value);
    }

    /**
     * Get confirm value
     *
     * @return boolean
     */
    public boolean getConfirm() {
        // Confirmation is off by default, so wakes happen without asking.
        return getBoolean(KEY_CONFIRM, false);
    }

    /**
     * Save Host list references as a JSON String
     *
     * @param refList List of Host references
     */
    public void saveRefList(List<String> refList) {
        saveObject(KEY_PC_LIST, refList);
    }

    /**
     * Get Host list references saved in SharedPrefs
     *
     * @return A list of Host references
     */
    public List<String> getRefList() {
        // Read as a raw List; Gson returns strings for a list of JSON strings.
        return (List<String>) getObject(KEY_PC_LIST, List.class);
    }

    /**
     * Add a host to SharedPrefs
     *
     * @param host A Host object
     */
    public void saveHost(Context context, Host host) {
        // The host data goes under its ref key before the ref list is updated.
        saveObject(getHostKey(host.getRef()), host);

        //add saved ref to list
        List<String> list = getRefList();
        boolean addToWidget = false;
        // A missing or empty list means this is the first host, so widgets are refreshed to show
        // it.
        if (list == null) {
            list = new ArrayList<>();
            addToWidget = true;
        } else if (list.isEmpty()) {
            addToWidget = true;
        }
        // A ref already in the list is not added again, so saving an existing host only overwrites
        // its data.
        if (!list.contains(host.getRef())) {
            list.add(host.getRef());
            saveRefList(list);

            //update widgets
            if (addToWidget) {
                MyAppWidgetProvider.updateWidgets(context);
            }
        }
    }

    /**
     * Get a Host object by its unique reference
     *
     * @param ref Host ref to look for
     * @return A Host object with the given ref
     */
    public Host getHost(String ref) {
        // Returns null when no host is saved under this ref.
        return (Host) getObject(getHostKey(ref), Host.class);
    }

    /**
     * Save a Host by widget ID, so that it can be accessed later on when the widget is redrawn
     *
     * @param widgetId Widget ID
     * @param host Host
     */
    public void saveWidgetAndHost(int widgetId, Host host) {
        // The binding is stored both ways: widget ID to host, and host ref to widget ID. Example:
        // widget 7 with ref pc gives keys widget7 and widgetpc.
        saveObject(KEY_WIDGET + widgetId, host);
        saveInt(KEY_WIDGET + host.getRef(), widgetId);
    }

    /**
     * Get a widget ID for a host
     *
     * @param ref Host ref
     * @return Widget ID or -1 if host has no widget set
     */
    public int getWidgetIdByHost(String ref) {
        // -1 is returned when the host has no widget.
        return getInt(KEY_WIDGET + ref, -1);
    }

    /**
     * Get a Host by widget ID
     *
     * @param widgetId Widget ID
     * @return Host or null if can't find any
     */
    public Host getHostByWidgetId(int widgetId) {
        return (Host) getObject(KEY_WIDGET + widgetId, Host.class);
    }

    /**
     * Remove Host and widget by widget ID
     *
     * @param widgetId Widget ID
     */
    public void removeWidgetAndHost(int widgetId) {
        //look up the host before its widget entry is removed
        Host host = getHostByWidgetId(widgetId);

        // Removing the widget entry makes getHostByWidgetId return null for this ID.
        remove(KEY_WIDGET + widgetId);

        if (host != null) {
            remove(KEY_WIDGET + host.getRef());
        }
    }

    /**
     * Remove Host from SharedPrefs.
     * Also removes reference from reference list.
     *
     * @param host Host object to remove
     */
    public void removeHost(Host host) {
        // The data is removed first, then the ref from the list; a missing list leaves nothing
        // more to do.
        remove(getHostKey(host.getRef()));

        //remove saved pc ref from list
        List<String> list = getRefList();
        if (list != null) {
            list.remove(host.getRef());
            saveRefList(list);
        }
    }

    /**
     * Remove any object from SharedPrefs
     *
     * @param key String key
     */
    private void remove(String key) {
        mEditor.remove(key).apply();
    }

    /**
     * Get a Host object's unique SharedPrefs key by its ref
     *
     * @param ref Host ref
     * @return A Host object's unique SharedPrefs key
     */
    private String getHostKey(String ref) {
        // Example: ref pc is stored under pc_datapc.
        return KEY_PC_DATA + ref;
    }

    /**
     * Get a list of all the saved ref items from SharedPrefs
     *
     * @return A list containing all the saved host items
     */
    public List<Host> getHostList() {
        // Never returns null; with no saved refs the list is empty.
        List<Host> pcList = new ArrayList<>();
        List<String> refList = getRefList();
        if (refList != null) {
            for (String s : refList) {
                // A ref without saved data adds a null element.
                pcList.add(getHost(s));
            }
        }
        return pcList;
    }

    /**
     * Save a HostGeofence object to SharedPrefs
     *
     * @param pcFence HostGeofence object
     */
    public void saveGeofence(HostGeofence pcFence) {
        saveObject(KEY_GEOFENCE, pcFence);
    }

    /**
     * Get HostGeofence
     * @return HostGeofence
     */
    public HostGeofence getGeofence() {
        // Returns null when no geofence is saved.
        return (HostGeofence) getObject(KEY_GEOFENCE, HostGeofence.class);
    }

    /**
     * Remove HG pair
     */
    public void removeGeofence() {
        remove(KEY_GEOFENCE);
    }

    /**
     * Save WakeLog item
     * @param wakeLog A WakeLog item
     */
    public void saveWakeLog(WakeLog wakeLog) {
        // Each save reads, appends and rewrites the whole list, so it grows with no limit until
        // deleteWakeLog.
        List<WakeLog> wakeLogs = getWakeLogList();
        if (wakeLogs == null) {
            wakeLogs = new ArrayList<>();
        }
        wakeLogs.add(wakeLog);
        saveString(KEY_WAKELOG, mGson.toJson(wakeLogs));
    }

    /**
     * Get WakeLog items from SharedPrefs
     * @return A list of WakeLog items
     */
    public List<WakeLog> getWakeLogList() {
        Type type = new TypeToken<List<WakeLog>>() {
        }.getType();
        String json = getString(KEY_WAKELOG, null);
        // With nothing saved Gson gets null and returns null, which saveWakeLog handles.
        return mGson.fromJson(json, type);
    }

    /**
     * Remove saved WakeLog items
     */
    public void deleteWakeLog() {
        remove(KEY_WAKELOG);
    }

    /**
     * Save a geofencing event log
     * @param log GeofencingLog item
     */
    public void saveGeofenceLog(GeofencingLog log) {
        // The whole list is rewritten on every event; it keeps growing until deleteGeofencingLog.
        List<GeofencingLog> geofenceLogs = getGeofencingLogList();
        if (geofenceLogs == null) {
            geofenceLogs = new ArrayList<>();
        }
        geofenceLogs.add(log);
        saveString(KEY_GEOFENCING_LOG, mGson.toJson(geofenceLogs));
    }

    /**
     * Get a list of saved geofencing events
     * @return A list of GeofencingLog items
     */
    public List<GeofencingLog> getGeofencingLogList() {
        Type type = new TypeToken<List<GeofencingLog>>() {
        }.getType();
        String json = getString(KEY_GEOFENCING_LOG, null);
        // Returns null when no geofencing log is saved.
        return mGson.fromJson(json, type);
    }

    /**
     * Remove list of GeofencingLog items
     */
    public void deleteGeofencingLog() {
        remove(KEY_GEOFENCING_LOG);
    }

    /**
     * Save timestamp for last geofence event
     *
     * @param timeStamp Time stamp to save
     */
    public void saveLastEvent(long timeStamp) {
        saveLong(KEY_LAST_GEOF_EVENT, timeStamp);
    }

    /**
     * Get timestamp of the last geofence event
     *
     * @return Timestamp
     */
    public long getLastEvent() {
        // 0 means no geofence event has been recorded.
        return getLong(KEY_LAST_GEOF_EVENT, 0);
    }
}
