/*
 * Drives the widget end to end from a file of networks. start() loads the lines into the Wi-Fi
 * shadow and grants location. It then has ShadowAppWidgetManager create a widget so
 * MyWidgetProvider builds its views, and binds MyWidgetService's factory with the intent found in
 * those views. After a second of main-looper time it asks the factory again and prints each row
 * and the on/off icon. The helpers expect the earlier steps done: bindList needs a placed widget,
 * rows a created factory; loadNetworks also serves WidgetTestBase.
 */
package com.melnerex.worldwifiwidget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays the phone, this class the launcher. It gives the Wi-Fi radio the
 * networks of a text file, grants the location permission as the user would, places one widget,
 * binds its list as the launcher does, lets the scanner's timer tick and prints what the widget
 * shows. Run it with
 *
 *     mvn -q test -Dtest=HomeScreen -Dnetworks=start/networks.txt
 *
 * A line of the file: SSID (empty when hidden), BSSID, level in dBm, frequency in MHz,
 * capabilities, and "connected" on the one line of the network the device is connected to.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Without -Dnetworks the property is null, and Paths.get throws NullPointerException
        // before the phone is touched.
        loadNetworks(app, Files.readAllLines(Paths.get(System.getProperty("networks"))));
        // Granted before the widget is placed, so its first update already runs with the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        int widgetId = placeWidget(app);
        RemoteViewsService.RemoteViewsFactory list = bindList(app, widgetId);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The tick told the widget's lists that their data changed; the launcher asks again
        list.onDataSetChanged();

        for (String row : rows(app, list)) {
            System.out.println("row: " + row);
        }
        System.out.println("on/off: " + iconName(widgetView(app, widgetId).findViewById(R.id.widget_command)));
    }

    /** Gives the Wi-Fi radio these scan results and, for a line marked so, the connection. */
    static void loadNetworks(Context context, List<String> lines) throws IOException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The limit -1 keeps trailing empty fields: "Cafe,<bssid>,-70,5180," gives five fields
            // with empty capabilities, where a plain split would drop the last and field[4] would
            // throw. A line with fewer than five fields throws ArrayIndexOutOfBoundsException; a
            // level or frequency that is not an integer throws NumberFormatException.
            String[] field = line.split(",", -1);
            // The shadow's factory takes capabilities before level and frequency, an order unlike
            // the file's.
            results.add(ShadowScanResult.newInstance(field[0].trim(), field[1].trim(), field[4].trim(),
                    Integer.parseInt(field[2].trim()), Integer.parseInt(field[3].trim())));
            // Each connected line replaces the connection info, so the last one wins.
            if (field.length > 5 && field[5].trim().equals("connected")) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(field[0].trim());
                shadowOf(info).setBSSID(field[1].trim());
                // Id and address follow the line's place among the results: the third network
                // gives id 3 and 192.168.1.4.
                shadowOf(info).setNetworkId(results.size());
                shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1." + (results.size() + 1)));
                shadowOf(wifiManager).setConnectionInfo(info);
            }
        }
        // Set once after the loop; it replaces any earlier list, such as WidgetTestBase's empty
        // one.
        shadowOf(wifiManager).setScanResults(results);
    }

    /**
     * Places one widget: the launcher takes an id and the provider's onUpdate builds its views.
     * As a launcher, the host inflates the first views and later re-applies views of the same layout.
     */
    static int placeWidget(Context context) {
        ShadowAppWidgetManager appWidgetManager = shadowOf(AppWidgetManager.getInstance(context));
        appWidgetManager.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = appWidgetManager.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        // Back to false so later updates reapply onto the view already made, and getViewFor keeps
        // giving that view with the latest state.
        appWidgetManager.setAlwaysRecreateViewsDuringUpdate(false);
        return widgetId;
    }

    static View widgetView(Context context, int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
    }

    /** The intent that the widget's views gave its list for the list's service. */
    static Intent listIntent(View widget) {
        // Reads framework internals by reflection: the remote adapter left on the list view, then
        // the intent it was given. If the widget never set a remote adapter, the field is null and
        // the next call fails.
        Object adapter = ReflectionHelpers.getField(widget.findViewById(R.id.list_view), "mRemoteAdapter");
        return ReflectionHelpers.callInstanceMethod(adapter, "getRemoteViewsServiceIntent");
    }

    /** Binds the list's service as the launcher does. */
    static RemoteViewsService.RemoteViewsFactory bindList(Context context, int widgetId) {
        Intent intent = listIntent(widgetView(context, widgetId));
        // create() runs the service's onCreate. The factory gets the same intent, and its own
        // onCreate is called by hand, as a host does before first asking getCount.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MyWidgetService.class, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    /** Each row as its text and its icon's name. */
    static List<String> rows(Context context, RemoteViewsService.RemoteViewsFactory list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's RemoteViews is inflated into a throwaway FrameLayout parent; a row prints
            // as its text, a space and its icon's resource name.
            View row = list.getViewAt(i).apply(context, new FrameLayout(context));
            rows.add(((TextView) row.findViewById(R.id.widget_wifi_text)).getText() + " " + iconName(row.findViewById(R.id.widget_wifi_icon)));
        }
        return rows;
    }

    static String iconName(ImageView icon) {
        // The shadow keeps the id the drawable was loaded from, and getResourceEntryName turns it
        // into the resource's name; for a drawable not loaded from a resource it throws
        // NotFoundException.
        return icon.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
