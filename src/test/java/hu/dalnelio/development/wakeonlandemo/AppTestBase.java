/*
 * Base class for Robolectric tests. It resets shared app state before each test and gives helpers
 * to start activities, lay them out, find shown fragments and read UDP packets. freshApp drops the
 * cached PreferencesHelper and GeofenceHelper, clears the purchase flag, and clears the geofencing
 * API's registered fences and location, so no test sees another test's data. It also makes
 * AsyncTasks run on the calling thread. The helpers that touch the UI drain the main looper first,
 * so posted work has already run.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.location.LocationServices;

import hu.dalnelio.development.wakeonlandemo.billing.BillingManager;
import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceHelper;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh app for each test (the app's singletons are dropped), AsyncTasks run at
 * once, and a UDP socket on 127.0.0.1 that stands for the hosts to wake.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected DatagramSocket socket;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the cached instances nulled, the next getInstance call builds new ones against this
        // test's application.
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(GeofenceHelper.class, "mInstance", null);
        BillingManager.isRemoveAdsPurchased = false;
        ((List<?>) ReflectionHelpers.getField(LocationServices.GeofencingApi, "mRegistered")).clear();
        ReflectionHelpers.setField(LocationServices.GeofencingApi, "mLocation", null);
        // The executor calls run directly, so a task's background work runs synchronously when the
        // task is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system choose a free port, which host() reads back. The 3-second timeout
        // makes receive() throw SocketTimeoutException when no packet arrives, so a test fails
        // instead of hanging.
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(3000);
    }

    @After
    public void closeSocket() {
        socket.close();
    }

    protected PreferencesHelper prefs() {
        return PreferencesHelper.getInstance(app);
    }

    /**
     * A host on this machine's loopback address, at the test socket's port.
     */
    protected Host host(String ref, String mac) {
        Host host = new Host();
        host.setRef(ref);
        host.setMac(mac);
        host.setIp("127.0.0.1");
        // Because the host points at the test socket's port, any packet the app sends to this host
        // can be read with receive().
        host.setPort(socket.getLocalPort());
        return host;
    }

    protected Host saveHost(String ref) {
        Host host = host(ref, "AA:BB:CC:DD:EE:FF");
        prefs().saveHost(app, host);
        return host;
    }

    protected byte[] receive() throws Exception {
        // The buffer holds 200 bytes, and a longer datagram is cut to that length. A 102-byte wake
        // packet fits.
        DatagramPacket packet = new DatagramPacket(new byte[200], 200);
        socket.receive(packet);
        // Only the received length is copied, so the array is exactly as long as the packet, for
        // example 102 bytes.
        byte[] data = new byte[packet.getLength()];
        System.arraycopy(packet.getData(), 0, data, 0, data.length);
        return data;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return launch(activityClass, intent).get();
    }

    /**
     * Starts the activity as start does, and hands back its controller, so that a test can turn
     * the screen.
     */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible, in that
        // order.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Idling before the layout pass lets posted work finish first.
        idle();
        layout(controller.get());
        return controller;
    }

    protected MainActivity startMain(int page) {
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("page_num", page));
    }

    /**
     * Lays the window out again, so that lists show the rows that they were given.
     */
    protected static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    protected static void layout(View decor) {
        // Exact 720 by 1280 pixel specs force a full measure, whatever size the window has.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    protected ShadowAlarmManager alarms() {
        // The shadow records the alarms the app schedules, so tests can read them back.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    protected Intent nextStartedActivity() {
        // Each call takes the next recorded startActivity intent off the queue, so successive
        // calls return later intents, or null when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(AppCompatActivity activity, Class<T> fragmentClass) {
        // Idling first commits pending fragment transactions. The method returns the first added
        // fragment of the class and fails the test if there is none.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // isInstance is false for null entries in the list, and isAdded skips fragments that
            // are no longer attached.
            if (fragmentClass.isInstance(fragment) && fragment.isAdded()) {
                return (T) fragment;
            }
        }
        throw new AssertionError(fragmentClass.getSimpleName() + " is not shown");
    }

    /**
     * Taps a button of the shown dialog fragment, by its view id.
     */
    protected static void tap(Fragment dialog, int id) {
        // getView is null until the dialog's view is created, and this line would then throw.
        // Idling afterwards runs the work the click posted.
        dialog.getView().findViewById(id).performClick();
        idle();
    }
}
