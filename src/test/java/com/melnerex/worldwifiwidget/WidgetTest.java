/*
 * Places the widget through HomeScreen, binds its list factory when a test needs it, and advances
 * the main looper to check the views, the rows, the scheduler's ticks and what removing the last
 * widget clears. Results are read from the shared AppState: getState of its WifiController holds
 * the latest sorted snapshot, and MyWidgetProvider.widgetViews holds the last views built. The
 * factory shows new data only after onDataSetChanged, which the tests call as a launcher would.
 */
package com.melnerex.worldwifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The widget placed, its list, the scanner's timer, the widget removed.
 */
public class WidgetTest extends WidgetTestBase {
    private static final String HOME = "Home,aa:01,-45,2412,[WPA2-PSK-CCMP][ESS],connected";
    /**
     * An empty SSID, shown as *** in its row.
     */
    private static final String HIDDEN = ",aa:02,-60,5180,[WPA2-PSK-CCMP][ESS]";
    private static final String CAFE = "Cafe,aa:03,-70,2437,[ESS]";

    /**
     * Every broadcast the app sent, in order, given as its action.
     */
    private List<String> actionsSent() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** A placed widget whose list is bound, with these networks around and location granted. */
    private RemoteViewsService.RemoteViewsFactory widgetWith(String... networks) throws Exception {
        networks(networks);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The timer runs from here, and its first tick follows one second later.
        return HomeScreen.bindList(app, HomeScreen.placeWidget(app));
    }

    private int scannedNetworks() {
        return AppState.INSTANCE.getWifiController().getState().getSortedNetworks().size();
    }

    @Test
    public void placedWidgetShowsItsViewsAndIntents() {
        int widgetId = HomeScreen.placeWidget(app);
        View widget = HomeScreen.widgetView(app, widgetId);

        assertEquals(R.layout.widget_layout, MyWidgetProvider.widgetViews.getLayoutId());
        assertEquals("widget_wifi_on", HomeScreen.iconName(widget.findViewById(R.id.widget_command)));
        TextView empty = widget.findViewById(R.id.empty_view);
        assertEquals("No WIFI", empty.getText().toString());
        // The empty view stands in while the list has no rows.
        assertSame(empty, ((ListView) widget.findViewById(R.id.list_view)).getEmptyView());

        Intent service = HomeScreen.listIntent(widget);
        assertEquals(MyWidgetService.class.getName(), service.getComponent().getClassName());
        // The list's service intent carries the widget's own id.
        assertEquals(widgetId, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        widget.findViewById(R.id.widget_command).performClick();
        empty.performClick();
        // Both clicks turn into broadcasts sent straight to MyWidgetProvider, and the empty view
        // leads to settings.
        assertEquals(Arrays.asList("ACTION_ON_OFF", "ACTION_SETTINGS"), actionsSent());
        assertEquals(MyWidgetProvider.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
    }

    @Test
    public void eachStylePicksItsLayout() {
        // Style 1 and style 6 both use the plain layout.
        int[] layouts = {R.layout.widget_layout, R.layout.widget_layout_blue, R.layout.widget_layout_yellow,
                R.layout.widget_layout_green, R.layout.widget_layout_red, R.layout.widget_layout};
        for (int style = 1; style <= 6; style++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("style", "" + style).commit();
            HomeScreen.placeWidget(app);
            assertEquals(layouts[style - 1], MyWidgetProvider.widgetViews.getLayoutId());
        }
    }

    @Test
    public void listShowsARowPerNetworkWithItsIcon() throws Exception {
        RemoteViewsService.RemoteViewsFactory list = widgetWith(HOME, HIDDEN, CAFE);
        idle(1000);
        list.onDataSetChanged();

        // The open Cafe comes before the two WPA2 rows, and among those Home at -45 comes before
        // the hidden one at -60; Home is connected, so it gets the current icon.
        assertEquals(Arrays.asList("Cafe wifi_free", "Home wifi_current", "*** wifi_lock"), HomeScreen.rows(app, list));

        wifiManager.setWifiEnabled(false);
        list.onDataSetChanged();
        // With Wi-Fi off the list has no rows, whatever the last scan found.
        assertEquals(0, list.getCount());
    }

    @Test
    public void timerTicksAfterOneSecondThenEveryStoredPeriod() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("seeker_period", 3).commit();
        widgetWith(HOME);

        // Traced with a 3 s period: there is no scan at 999 ms and the first at 1000 ms; the next
        // tick is due at 4000 ms, so Cafe is missing at 3999 ms and found at 4000 ms.
        idle(999);
        assertEquals(0, scannedNetworks());
        idle(1);
        assertEquals(1, scannedNetworks());

        networks(HOME, CAFE);
        idle(2999);
        assertEquals(1, scannedNetworks());
        idle(1);
        assertEquals(2, scannedNetworks());
    }

    @Test
    public void removingTheLastWidgetStopsTheTimer() throws Exception {
        widgetWith(HOME);
        assertTrue(AppState.INSTANCE.getWifiController().getScheduler().isRunning());

        // Sent straight to onReceive, as the host does when the last widget goes.
        new MyWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

        assertFalse(AppState.INSTANCE.getWifiController().getScheduler().isRunning());
        assertEquals(null, MyWidgetProvider.widgetViews);
        idle(20000);
        // No tick ran before removal and none runs after, so the state stays empty.
        assertEquals(0, scannedNetworks());
    }

    @Test
    public void scansAtMostOnceIn35Seconds() throws Exception {
        widgetWith(HOME);

        idle(1000);
        // Ticks come at 1 s and 11 s, yet only one scan-results broadcast was sent, so the second
        // tick started no scan.
        idle(10000);

        assertEquals(Collections.singletonList(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), actionsSent());
    }

    @Test
    public void scanWithoutLocationPermissionKeepsTheOldSnapshot() throws Exception {
        networks(HOME);
        HomeScreen.bindList(app, HomeScreen.placeWidget(app));
        idle(1000);
        // Without the location permission the first tick stores nothing.
        assertEquals(0, scannedNetworks());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        idle(10000);
        WifiNetworkList snapshot = AppState.INSTANCE.getWifiController().getState();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        networks(HOME, CAFE);
        idle(10000);

        // The denied tick leaves the very same snapshot object, not a new empty one.
        assertSame(snapshot, AppState.INSTANCE.getWifiController().getState());
    }

    @Test
    public void aRowStandsForOneDisplaySsid() throws Exception {
        RemoteViewsService.RemoteViewsFactory list = widgetWith("Home,aa:01,-45,2412,[WPA2-PSK-CCMP]");
        idle(1000);
        list.onDataSetChanged();

        networks("Home,aa:09,-40,2412,[WPA2-PSK-CCMP]");
        idle(10000);
        list.onDataSetChanged();

        // The same SSID at a new BSSID still gives one Home row; the lock icon shows it is no
        // longer marked connected.
        assertEquals(Collections.singletonList("Home wifi_lock"), HomeScreen.rows(app, list));
    }

    @Test
    @Config(instrumentedPackages = "com.melnerex.worldwifiwidget") // the app reads the looper's clock
    public void aRowAskedAfterTheListShrankIsEmpty() throws Exception {
        RemoteViewsService.RemoteViewsFactory list = widgetWith(HOME, CAFE);
        idle(1000);
        list.onDataSetChanged();
        assertEquals(2, list.getCount());

        networks(CAFE);
        idle(61000);
        // The host read two rows; asking for the second drops Home, unseen for a minute
        View row = list.getViewAt(1).apply(app, new FrameLayout(app));

        // The row asked for past the new end comes back with empty text rather than failing, and
        // the next read shows only Cafe.
        assertEquals("", ((TextView) row.findViewById(R.id.widget_wifi_text)).getText().toString());
        assertEquals(Collections.singletonList("Cafe wifi_free"), HomeScreen.rows(app, list));
    }

    @Test
    public void wifiBackOnRestartsTheTimerAtTheNextRefresh() throws Exception {
        RemoteViewsService.RemoteViewsFactory list = widgetWith(HOME);
        wifiManager.setWifiEnabled(false);
        receive(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiManager.setWifiEnabled(true);
        receive(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The broadcast told the list that its data changed; the host asks again
        list.onDataSetChanged();

        // Wi-Fi off stopped the timer and the refresh restarted it, so a tick one second later
        // scans Home.
        idle(1000);
        assertEquals(1, scannedNetworks());
    }
}
