/*
 * Follows the on/off button from the click, through the system Wi-Fi panel, to MyWorker run by
 * WorkManager, which redraws the command icon and starts or stops the scheduler's timer; it also
 * checks the Wi-Fi state broadcasts, which do the same at once. tapOnOffAndSwitchTo resets
 * WorkManager's process-wide state before each use and polls until one MyWorker run has succeeded.
 * commandIcon and timerRunning read back the drawn icon and the shared scheduler.
 */
package com.melnerex.worldwifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The on/off button and the Wi-Fi state broadcasts, as the system delivers them.
 */
public class OnOffTest extends WidgetTestBase {
    /**
     * Set by each test to the widget it placed, for commandIcon and the on/off click.
     */
    private int widgetId;

    private String commandIcon() {
        return HomeScreen.iconName(HomeScreen.widgetView(app, widgetId).findViewById(R.id.widget_command));
    }

    private boolean timerRunning() {
        return AppState.INSTANCE.getWifiController().getScheduler().isRunning();
    }

    /** Taps on/off of the placed widget, and the user switches Wi-Fi in the panel that opens; returns once MyWorker ran. */
    private void tapOnOffAndSwitchTo(boolean wifiOn) throws Exception {
        // WorkManager and androidx.startup live in statics that outlive one test's application:
        // cleared, then started as the host starts them in a new process
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.melnerex.worldwifiwidget.androidx-startup");
        // pruneWork drops finished work from earlier runs, so the poll below can require exactly
        // one MyWorker entry.
        WorkManager.getInstance(app).pruneWork().getResult().get();

        HomeScreen.widgetView(app, widgetId).findViewById(R.id.widget_command).performClick();
        idle(0);
        // The button only opens the panel; setWifiEnabled stands for the user's choice there.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).getNextStartedActivity().getAction());
        wifiManager.setWifiEnabled(wifiOn);

        // The 5 s delay is real time, posted to the main looper
        for (int i = 0; i < 150; i++) {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWidgetProvider.MyWorker.class.getName()).get();
            if (work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED) {
                return;
            }
            Thread.sleep(100);
            idle(1000);
        }
        throw new AssertionError("MyWorker did not run");
    }

    @Test
    public void onOffOpensTheWifiPanelThenTheWorkerFollowsTheState() throws Exception {
        // Placed, the widget's list is bound, which starts the timer
        widgetId = HomeScreen.placeWidget(app);
        assertTrue(timerRunning());

        tapOnOffAndSwitchTo(false);

        assertEquals("widget_wifi_off", commandIcon());
        assertFalse(timerRunning());
    }

    @Test
    public void workerWithWifiOnShowsOnAndRunsTheTimer() throws Exception {
        widgetId = HomeScreen.placeWidget(app);
        wifiManager.setWifiEnabled(false);
        receive(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The off broadcast stops the timer first, so only the worker can have started it again.
        assertFalse(timerRunning());

        tapOnOffAndSwitchTo(true);

        assertEquals("widget_wifi_on", commandIcon());
        assertTrue(timerRunning());
    }

    @Test
    public void wifiStateBroadcastSetsTheIconAndAsksForLocation() {
        widgetId = HomeScreen.placeWidget(app);
        receive(WifiManager.WIFI_STATE_CHANGED_ACTION);

        assertEquals("widget_wifi_on", commandIcon());
        // Wi-Fi on without the location permission also starts MyWidgetLocation.
        assertEquals(MyWidgetLocation.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        wifiManager.setWifiEnabled(false);
        receive(WifiManager.WIFI_STATE_CHANGED_ACTION);

        assertEquals("widget_wifi_off", commandIcon());
        // Wi-Fi off asks for nothing and stops the timer.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(timerRunning());
    }

    @Test
    public void aNewStyleRebuildsTheWidgetAtTheNextBroadcast() {
        widgetId = HomeScreen.placeWidget(app);
        // Style 4 is the green layout; the stored change shows only once a broadcast rebuilds the
        // views.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("style", "4").commit();

        receive(WifiManager.WIFI_STATE_CHANGED_ACTION);

        assertEquals(R.layout.widget_layout_green, MyWidgetProvider.widgetViews.getLayoutId());
    }

    @Test
    public void anUnhandledActionReachesAppWidgetProvider() {
        widgetId = HomeScreen.placeWidget(app);
        RemoteViews before = MyWidgetProvider.widgetViews;

        // The provider's own branches leave this action alone; passing it to the AppWidgetProvider
        // base runs the update, which puts a new object in widgetViews.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, MyWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        idle(0);

        assertNotSame(before, MyWidgetProvider.widgetViews);
    }
}
