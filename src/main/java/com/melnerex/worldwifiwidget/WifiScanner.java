/*
 * Owns the Wi-Fi manager, a refresh timer and the latest network snapshot, and rebuilds that
 * snapshot on each update. notifyUpdate calls refreshScan, which may turn Wi-Fi on, starts a
 * throttled scan, and reads results, connection info and saved networks into a new
 * WifiNetworkList. The new snapshot then goes to registered listeners, every placed widget's list
 * view, and the captive portal check for the connected address. Other classes read the snapshot
 * through getState and drive the timer through getScheduler.
 */
package com.melnerex.worldwifiwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class WifiScanner {

    private final WifiManager wifiManager;
    private RefreshTimer scheduler;
    /**
     * Starts as the empty list and is replaced wholesale on each refresh, never edited in place
     * here.
     */
    private WifiNetworkList state;
    private final List<NetworkListener> listeners = new ArrayList<>();
    private CaptivePortalOpener portalOpener;
    private boolean autoEnable;

    private Context context;
    /**
     * Starts at 0, so the first refresh always triggers a scan.
     */
    private long lastScanTime = 0;

    WifiScanner(Context context, WifiManager wifiManager, Handler handler, AppSettings appSettings, boolean autoEnable) {
        this.wifiManager = wifiManager;
        this.state = WifiNetworkList.EMPTY;
        this.scheduler = new RefreshTimer(this, handler, appSettings, autoEnable);
        this.autoEnable = autoEnable;
        this.portalOpener = new CaptivePortalOpener(context);
        this.context = context;
    }

    RefreshTimer getScheduler() {
        return this.scheduler;
    }

    WifiNetworkList getState() {
        return this.state;
    }

    WifiManager getWifiManager() {
        return this.wifiManager;
    }

    void start() {
        this.scheduler.start();
    }

    void stop() {
        this.scheduler.stop();
    }

    /**
     * Order matters: the snapshot is rebuilt first so listeners, widgets and the portal check all
     * see the same new state.
     */
    void notifyUpdate() {
        refreshScan();
        for (NetworkListener listener : listeners) {
            listener.onNetworksChanged(this.state);
        }

        // Without an application context stored in AppState, widgets are not told to reload.
        if(AppState.INSTANCE.getContext() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppState.INSTANCE.getContext());

            ComponentName thisWidget = new ComponentName(AppState.INSTANCE.getContext(),
                MyWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Marks list_view as stale in every placed widget, which makes the host call the list
            // factory's onDataSetChanged.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
        }

        // A connection with an IP address gets a captive portal check; any other state clears the
        // stored address.
        if(this.state.getConnectedId().hasIpAddress()) {
            portalOpener.checkAddress(this.state.getConnectedId().getIpAddress());
        }
        else {
            portalOpener.clearLastAddress();
        }
    }

    /**
     * Any exception is printed and the state is built from whatever was read before it; if nothing
     * was read, the result has no networks and the empty connection.
     */
    private void refreshScan() {

        List<ScanResult> scanResults = new ArrayList<>();
        WifiInfo wifiInfo = null;
        List<WifiConfiguration> configuredNetworks = null;

        try {
            // On Android 10 and later the app cannot switch Wi-Fi on itself, so the system Wi-Fi
            // panel is opened as a new task instead.
            if (!wifiManager.isWifiEnabled() && autoEnable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(panelIntent);
                } else
                    wifiManager.setWifiEnabled(true);
            }

            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Scans at most once per 35 seconds: with the last scan at 0 ms, a call at 30000 ms
            // only reads cached results, while one at 36000 ms starts a new scan.
            if (currentTime - lastScanTime > 35000) {
                lastScanTime = currentTime;
                wifiManager.startScan();
            }

            scanResults = wifiManager.getScanResults();
            for (int i = 0; i < scanResults.size(); ++i) {
            }
            wifiInfo = wifiManager.getConnectionInfo();
            // Without fine location the method returns before the state is rebuilt, so the
            // previous snapshot and its connected flags remain.
            if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            configuredNetworks = wifiManager.getConfiguredNetworks();

            for (int j = 0; j < configuredNetworks.size(); ++j) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        state = buildState(scanResults, wifiInfo, configuredNetworks);
        for (WifiNetwork network : state.getSortedNetworks()) {
            // Exactly the networks whose BSSID equals the connected BSSID are flagged; all others
            // are reset, so stale flags from earlier snapshots do not carry over.
            if (network.getBssid().equals(state.getConnectedId().getBssid()))
                network.setConnected(true);
            else
                network.setConnected(false);
        }
    }

    private List<WifiNetwork> buildNetworks(List<ScanResult> results) {
        List<WifiNetwork> networks = new ArrayList<WifiNetwork>();

        if (results != null) {
            for (ScanResult scanResult : results) {
                WifiNetwork network = new WifiNetwork(
                        scanResult.SSID,
                        scanResult.BSSID,
                        scanResult.frequency,
                        scanResult.level,
                        scanResult.capabilities
                );
                // Compared against the previous snapshot, because state is reassigned only after
                // buildState returns. A match clears the hidden flag, any miss sets it; with an
                // empty previous snapshot the flag stays as the constructor left it.
                for (WifiNetwork configuredNetwork : state.getSortedNetworks()) {
                    if (configuredNetwork.getBssid().equals(network.getBssid())) {
                        network.setHidden(false);
                        break;
                    } else
                        network.setHidden(true);
                }
                networks.add(network);
            }
        }
        return Collections.unmodifiableList(networks);
    }

    private WifiNetworkList buildState(List<ScanResult> scanResults, WifiInfo wifiInfo, List<WifiConfiguration> configuredNetworks) {
        List<WifiNetwork> networks = buildNetworks(scanResults);
        NetworkId connectedNetwork = buildConnection(wifiInfo);
        List<String> configuredSsids = savedSsids(configuredNetworks);
        return new WifiNetworkList(networks, connectedNetwork, configuredSsids);
    }

    private List<String> savedSsids(List<WifiConfiguration> configuredNetworks) {
        List<String> saved = new ArrayList<String>();

        // A null list, as when the read never happened, yields an empty list.
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                saved.add(WifiUtils.quote(wifiConfiguration.SSID));
            }
        }
        return Collections.unmodifiableList(saved);
    }

    private NetworkId buildConnection(WifiInfo wifiInfo) {
        // A network id of -1 is how WifiManager reports no current connection.
        if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
            // no wifi connection
            return NetworkId.EMPTY;
        } else {
            return new NetworkId(
                    WifiUtils.quote(wifiInfo.getSSID()),
                    wifiInfo.getBSSID(),
                    WifiUtils.intToIp(wifiInfo.getIpAddress()),
                    wifiInfo.getLinkSpeed()
            );
        }
    }

}
