/*
 * Checks the home-screen widget from creation to removal. With no binding, it shows widget_lbl and
 * opens the main screen. With a host saved, a click opens SelectHostActivity, and picking a row
 * binds that host and relabels the widget. A later click starts WakeActivity, which sends the
 * packet, logs a WIDGET wake and finishes. The delete broadcast clears the binding in both
 * directions.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.widget.MyAppWidgetProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTestBase {

    private static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void newWidgetOpensTheAppWhenNoHostIsSaved() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget);

        // getViewFor returns the views Robolectric built from the widget's remote views, so clicks
        // on them fire its pending intents.
        View widget = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.widget_lbl), text(widget));
        widget.findViewById(R.id.layout).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenHostIsBoundShownWokenAndDroppedWithTheWidget() throws Exception {
        saveHost("PC");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget);

        widgets.getViewFor(id).findViewById(R.id.layout).performClick();
        SelectHostActivity select = start(SelectHostActivity.class, nextStartedActivity());
        ((RecyclerView) select.findViewById(R.id.rv_hosts)).getChildAt(0).performClick();
        idle();
        assertTrue(select.isFinishing());
        // After binding, the widget shows the host name.
        assertEquals("PC", text(widgets.getViewFor(id)));

        widgets.getViewFor(id).findViewById(R.id.layout).performClick();
        WakeActivity wake = start(WakeActivity.class, nextStartedActivity());
        assertEquals(102, receive().length);
        // This is the first wake, so it sits at index 0 and is typed WIDGET.
        assertEquals(WakeLog.WakeType.WIDGET, prefs().getWakeLogList().get(0).getWakeType());
        assertTrue(wake.isFinishing());

        // Sends the deletion broadcast straight to the provider, as removing the widget would.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, MyAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertNull(prefs().getHostByWidgetId(id));
        // -1 means no widget is bound to the name any more.
        assertEquals(-1, prefs().getWidgetIdByHost("PC"));
    }
}
