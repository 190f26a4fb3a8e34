/*
 * Supplies the rows of the widget's Wi-Fi list from the shared scanner's latest snapshot, kept in
 * its own list that lives across refreshes. Each refresh replaces entries whose BSSID matches,
 * adds new names only once, and drops entries older than a minute. The host calls onDataSetChanged
 * after the scanner reports an update, and getViewAt refreshes again before each row, so the list
 * can shrink between getCount and getViewAt. Whenever Wi-Fi is on, onCreate and each refresh start
 * the scanner's timer if it has stopped.
 */
package com.melnerex.worldwifiwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

public class WifiListFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Accumulated rows in display order; entries persist between scans until they age out or Wi-Fi
     * is turned off.
     */
    private List<WifiNetwork> networks = new ArrayList<>();
    private Context context;

    WifiListFactory(Context context, Intent intent) {
        this.context = context;

        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public int getCount() {
        // The host sizes the list from this value, which can change on the next refresh.
        return networks.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across refreshes, matching hasStableIds.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Refreshing per row means two rows built in one pass may come from different snapshots.
        refreshNetworks();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        // The refresh may have dropped rows since the host read getCount, so a position past the
        // end gets the empty row until the next onDataSetChanged.
        if (position >= networks.size()) {
            rv.setEmptyView(R.id.list_view, R.id.empty_view);
            rv.setTextViewText(R.id.empty_view, "No WIFI");
        } else {
            rv.setTextViewText(R.id.widget_wifi_text, networks.get(position).getDisplaySsid());
            // Connected takes precedence; otherwise an open network gets the free icon and any
            // other security type gets the lock.
            rv.setImageViewResource(R.id.widget_wifi_icon,
                    networks.get(position).isConnected() ? R.drawable.wifi_current : networks.get(position).getSecurity() == WifiUtils.SecurityType.NONE ? R.drawable.wifi_free : R.drawable.wifi_lock);
        }

        // The click extras carry the position and the shown name, or "No WIFI" for a row past the
        // end.
        Bundle extras = new Bundle();
        extras.putInt("EXTRA_ITEM", position);
        Intent fillInIntent = new Intent();
        if (position >= networks.size()) {
            fillInIntent.putExtra("EXTRA_WIFI", "No WIFI");
        } else {
            fillInIntent.putExtra("EXTRA_WIFI", networks.get(position).getDisplaySsid());
        }
        fillInIntent.putExtras(extras);

        // Make it possible to distinguish the individual on-click
        // action of a given item
        rv.setOnClickFillInIntent(R.id.widget_wifi_item, fillInIntent);
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        // No rows are loaded here; with Wi-Fi off the list is emptied, otherwise only the timer is
        // ensured running.
        WifiScanner scanner = AppState.INSTANCE.getWifiController();
        if (scanner != null) {
            WifiManager wifiManager = scanner.getWifiManager();
            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled()) {
                    networks.clear();
                }
                else {
                    if (scanner.getScheduler() != null) {
                        if (!scanner.getScheduler().isRunning()) {
                            scanner.getScheduler().start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDataSetChanged() {
        refreshNetworks();
    }

    @Override
    public void onDestroy() {
        networks.clear();
    }

    /**
     * Merges the scanner's current snapshot into the row list, then ages out old rows; nothing
     * changes if the scanner, its Wi-Fi manager or its snapshot is null.
     */
    private void refreshNetworks() {
        WifiScanner scanner = AppState.INSTANCE.getWifiController();
        if (scanner != null) {
            WifiManager wifiManager = scanner.getWifiManager();
            if (wifiManager != null) {
                if (!wifiManager.isWifiEnabled()) {
                    // Wi-Fi off empties the list at once rather than waiting for rows to age out.
                    networks.clear();
                } else {
                    if (scanner.getScheduler() != null) {
                        // Wi-Fi may have come back on since a broadcast stopped the timer.
                        if (!scanner.getScheduler().isRunning()) {
                            scanner.getScheduler().start();
                        }
                    }
                    WifiNetworkList networkList = scanner.getState();
                    if (networkList != null) {
                        // Networks are merged in the snapshot's sorted order, so newly added rows
                        // append in that order after existing ones.
                        for (WifiNetwork wifiNetwork : networkList.getSortedNetworks()) {
                            mergeNetwork(wifiNetwork);
                        }
                        // drop the networks not seen for more than a minute
                        List<WifiNetwork> oldItems = new ArrayList<>();
                        for (WifiNetwork old : networks) {
                            // Strictly greater than 60000 ms: a row stamped exactly 60000 ms ago
                            // stays, one stamped 60001 ms ago is dropped.
                            if (System.currentTimeMillis() - old.getTimestamp() > 60 * 1000) {
                                oldItems.add(old);
                            }
                        }
                        // Removal is done after the loop because removing while iterating the same
                        // list would throw ConcurrentModificationException.
                        networks.removeAll(oldItems);
                    }
                }
            }
        }
        onRefreshed();
    }

    private void onRefreshed() {
    }

    /**
     * A matching BSSID is replaced in place, keeping its row position; an unmatched network is
     * added only if no row already shows the same display name. Example: rows hold "Home" with
     * BSSID A; "Home" with BSSID B is skipped, while "Home" with BSSID A replaces the old row.
     */
    private void mergeNetwork(WifiNetwork network) {
        boolean done = false;
        for (int i = 0; i < networks.size(); ++i) {
            if (networks.get(i).getBssid().equals(network.getBssid())) {
                done = true;
                networks.set(i, network);
                break;
            }
        }

        if (!done) {
            boolean hasDisplaySsid = false;
            for (WifiNetwork existing : networks) {
                if (existing.getDisplaySsid().equals(network.getDisplaySsid())) {
                    hasDisplaySsid = true;
                    break;
                }
            }
            if (!hasDisplaySsid)
                networks.add(network);
        }
    }
}
