/*
 * Base for Robolectric widget tests: before each test it clears the statics of AppState and
 * MyWidgetProvider and gives the Wi-Fi shadow an empty scan list. A test then loads networks
 * through HomeScreen.loadNetworks and drives MyWidgetProvider with broadcasts. Each broadcast is
 * followed by idling the main looper, so its onReceive and whatever it posted for now have run
 * before the test checks anything.
 */
package com.melnerex.worldwifiwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A fresh phone for each test. AppState and the provider keep their state in statics, which
 * outlive one test's application, so they start empty again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {
    protected Application app;
    protected WifiManager wifiManager;

    @Before
    public void freshApp() {
        AppState.INSTANCE.setAppSettings(null);
        AppState.INSTANCE.setWifiController(null);
        MyWidgetProvider.widgetViews = null;
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A radio gives an empty list, not Robolectric's null, before any network is seen
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>());
    }

    /** Lines as in the start's network file. */
    protected void networks(String... lines) throws IOException {
        HomeScreen.loadNetworks(app, Arrays.asList(lines));
    }

    /** The system delivers this broadcast to the widget. */
    protected void receive(String action) {
        // Naming the component delivers the intent to MyWidgetProvider alone; the delivery is
        // queued on the main looper, so it is idle(0) that makes onReceive run.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, MyWidgetProvider.class)));
        idle(0);
    }

    /**
     * Taps a widget view that sends this action, as often as given, and waits out the double-tap
     * window; returns the activity then started.
     */
    protected Intent tap(int taps, String action, String row) throws InterruptedException {
        for (int i = 0; i < taps; i++) {
            // Every tap carries the row in EXTRA_WIFI, and each is handled before the next is
            // sent, so the provider counts them in order.
            app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, MyWidgetProvider.class)).putExtra("EXTRA_WIFI", row));
            idle(0);
        }
        // The first tap's thread waits 500 ms of real time, then the main looper acts and resets the count
        for (int i = 0; i < 50 && app.getSharedPreferences("world_wifi_widget", 0).getInt("clicks", 0) > 0; i++) {
            Thread.sleep(100);
            idle(0);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Moves the main looper's clock ahead by millis and runs what is due by then; 0 runs only what
     * is due now.
     */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
