/*
 * Holds one scan's networks and the id of the connected network, and turns them into a display
 * list and connection actions. getSortedNetworks copies the list, folds networks that share an
 * SSID (ignoring case) into the strongest of them, and orders the result by security, then
 * strength. connect compares the target with the connected network by BSSID and, if they differ,
 * builds a WifiConfiguration. Secured networks go to a password dialog, while open networks are
 * added and enabled directly through WifiManager. Saved-network lookups reach WifiManager through
 * AppState's context.
 */
package com.melnerex.worldwifiwidget;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class WifiNetworkList {
    /**
     * Has no networks and the empty connected id, so getConnectedNetwork on it yields
     * WifiNetwork.EMPTY.
     */
    static final WifiNetworkList EMPTY = new WifiNetworkList(new ArrayList<WifiNetwork>(), NetworkId.EMPTY, new ArrayList<String>());
    private List<WifiNetwork> networks;
    private NetworkId connectedId;

    WifiNetworkList(List<WifiNetwork> networks, NetworkId connectedId, List<String> connectedBssids) {
        this.networks = networks;
        this.connectedId = connectedId;
    }

    /**
     * Wraps s in double quotes unless it already starts and ends with one. For example, Home
     * becomes "Home" while "Home" is kept. Null or empty input gives "", and a single-character
     * string is always wrapped.
     */
    private static String quote(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        int lastPos = s.length() - 1;
        if (lastPos <= 0 || s.charAt(0) != '\"' || s.charAt(lastPos) != '\"') {
            return '\"' + s + '\"';
        }
        return s;
    }

    /**
     * Matches on display SSID, quoted as the connected id holds it, and BSSID. Returns a fresh copy
     * without duplicates or the connected flag, or WifiNetwork.EMPTY when nothing matches.
     */
    private WifiNetwork getConnectedNetwork() {
        for (WifiNetwork wifiNetwork : networks) {
            // Any other SSID or BSSID fails to match, including a different access point that
            // shares the connected SSID.
            if (connectedId.equals(new NetworkId(WifiUtils.quote(wifiNetwork.getDisplaySsid()), wifiNetwork.getBssid()))) {
                return new WifiNetwork(wifiNetwork.getDisplaySsid(), wifiNetwork.getBssid(), wifiNetwork.getFrequency(), wifiNetwork.getLevel(), wifiNetwork.getCapabilities());
            }
        }
        return WifiNetwork.EMPTY;
    }

    /**
     * Looks up a saved network by SSID, ignoring case; connect passes the already quoted
     * config.SSID. Returns the first match's id, or -1 when nothing matches or the saved list is
     * null.
     */
    private int findNetworkId(String ssid) {
        WifiManager wifiManager = (WifiManager) AppState.INSTANCE.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) {
            return -1;
        }
        for (WifiConfiguration wifiConfiguration : list) {
            if (ssid.equalsIgnoreCase(wifiConfiguration.SSID)) {
                return wifiConfiguration.networkId;
            }
        }
        return -1;
    }

    /**
     * The highest saved priority, never below 0. A null saved list, as with Wi-Fi off, gives 0.
     */
    private int getMaxPriority() {
        int ans = 0;
        List<WifiConfiguration> list = ((WifiManager) AppState.INSTANCE.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
        if (list == null) {
            return ans;
        }
        for (WifiConfiguration wifiConfiguration : list) {
            if (wifiConfiguration.priority > ans) {
                ans = wifiConfiguration.priority;
            }
        }
        return ans;
    }

    /**
     * Sorts the given list in place with the SSID forward comparator (SSID ignoring case, then
     * strongest level, then BSSID), so each run of equal SSIDs starts with its strongest network.
     * That network becomes the group head in merged, and the rest become its duplicates. For
     * example, Cafe at -70, CAFE at -50 and Home at -60 give CAFE carrying Cafe, then Home.
     */
    private List<WifiNetwork> mergeDuplicates(List<WifiNetwork> networks) {
        List<WifiNetwork> merged = new ArrayList<>();
        WifiNetwork currentNetwork = null;
        Collections.sort(networks, WifiUtils.NetworkSort.SSID.getForward());
        for (WifiNetwork wifiNetwork : networks) {
            // The reverse comparator looks at SSID only, so networks that differ in level or
            // BSSID still join one group.
            if (currentNetwork == null || WifiUtils.NetworkSort.SSID.getReverse().compare(currentNetwork, wifiNetwork) != 0) {
                if (currentNetwork != null) {
                    // A group's duplicates are sorted when the next group starts; the last group
                    // is handled after the loop.
                    Collections.sort(currentNetwork.getDuplicates(), WifiUtils.SortKey.SECURITY.getComparator());
                }
                merged.add(wifiNetwork);
                currentNetwork = wifiNetwork;
            } else {
                // getSortedNetworks passes the same objects on every call, and addDuplicate's
                // BSSID check keeps a repeated merge from listing an entry twice.
                currentNetwork.addDuplicate(wifiNetwork);
            }
        }
        if (currentNetwork != null) {
            Collections.sort(currentNetwork.getDuplicates(), WifiUtils.SortKey.SECURITY.getComparator());
        }
        // Final order is security in SecurityType declaration order, then level descending, then
        // SSID and BSSID ignoring case.
        Collections.sort(merged, WifiUtils.SortKey.SECURITY.getComparator());
        return merged;
    }

    void connect(final WifiNetwork wifiNetwork, final FragmentActivity activity, final boolean isFinish) {
        // When nothing is connected, getConnectedNetwork returns WifiNetwork.EMPTY, whose BSSID is
        // "", so any target with a non-empty BSSID proceeds.
        if (!wifiNetwork.getBssid().equals(getConnectedNetwork().getBssid())) {
            WifiConfiguration config = new WifiConfiguration();
            // The private quote keeps an SSID that is already wrapped in quotes as it is.
            config.SSID = WifiNetworkList.quote(wifiNetwork.getDisplaySsid());
            config.status = WifiConfiguration.Status.ENABLED;
            //noinspection ConstantConditions
            config.priority = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getMaxPriority() + 1 : 40;
            config.hiddenSSID = wifiNetwork.isHidden();

            // WEP and WPS both get the WEP-style setup with key index 0 and then go to the
            // password dialog.
            if (wifiNetwork.getSecurity() == WifiUtils.SecurityType.WEP || wifiNetwork.getSecurity() == WifiUtils.SecurityType.WPS) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.wepTxKeyIndex = 0;
                // No WifiManager call happens on this path; the dialog receives the prepared
                // config instead.
                WifiPasswordDialog dialog = WifiPasswordDialog.newInstance(wifiNetwork);
                try {
                    dialog.setWifiConfiguration(config);
                    // The dialog gets the activity only when the caller asked for it to be
                    // finished.
                    if (isFinish) {
                        dialog.setParentActivity(activity);
                    }
                    // FragmentManager throws IllegalStateException from show after the activity
                    // has saved its state; this is ignored, so no dialog appears.
                    dialog.show(activity.getSupportFragmentManager(), "connect-dialog");
                } catch (IllegalStateException ignored) {
                }
            } else if (wifiNetwork.getSecurity() == WifiUtils.SecurityType.WPA || wifiNetwork.getSecurity() == WifiUtils.SecurityType.WPA2) {
                // WPA and WPA2 share one setup which, unlike the WEP path, sets WPA_PSK key
                // management and no WEP key index.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                WifiPasswordDialog dialog = WifiPasswordDialog.newInstance(wifiNetwork);
                try {
                    dialog.setWifiConfiguration(config);
                    if (isFinish) {
                        dialog.setParentActivity(activity);
                    }
                    dialog.show(activity.getSupportFragmentManager(), "connect-dialog");
                } catch (IllegalStateException ignored) {
                }
            } else {
                // Reached only for SecurityType.NONE. The progress dialog closes after 3000 ms
                // whether or not the connection succeeded, and the activity is finished at that
                // point if isFinish is set.
                final ProgressDialog progress = new ProgressDialog(activity);
                progress.setTitle("Connecting");
                progress.setMessage("Please wait while we connect to devices...");
                progress.show();
                // new Handler() binds to the calling thread's looper, so connect must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Any exception from cancel is ignored so that the optional finish
                            // below still runs.
                            progress.cancel();
                        } catch (Exception e) {
                        }
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                }, 3000);
                // With no key management and no auth algorithms, the entry is saved as an open
                // network.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedAuthAlgorithms.clear();
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                WifiManager wifiMgr = (WifiManager) AppState.INSTANCE.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int networkId = -1;
                try {
                    // addNetwork returns -1 on failure, and an exception is treated the same way.
                    networkId = wifiMgr.addNetwork(config);
                } catch (Exception e) {
                }
                if (networkId == -1) {
                    // Falls back to a saved entry with the same quoted SSID, so an already saved
                    // open network can still be joined.
                    networkId = findNetworkId(config.SSID);
                }
                if (networkId != -1) {
                    // enableNetwork with attemptConnect true also disables the other saved
                    // networks; the disconnect before it and the reconnect after it bracket the
                    // switch.
                    wifiMgr.disconnect();
                    wifiMgr.enableNetwork(networkId, true);
                    wifiMgr.reconnect();
                }
            }
        } else if (isFinish) {
            activity.finish();
        }
    }

    NetworkId getConnectedId() {
        return this.connectedId;
    }

    /**
     * Works on a copy so that the in-place sort in mergeDuplicates leaves this.networks in its
     * original order. The returned list cannot be modified.
     */
    List<WifiNetwork> getSortedNetworks() {
        List<WifiNetwork> rawNets = new ArrayList<>();
        for (WifiNetwork wifiNetwork : this.networks) {
            rawNets.add(wifiNetwork);
        }
        // An empty scan skips merging and returns an empty list.
        if (!rawNets.isEmpty()) {
            rawNets = mergeDuplicates(rawNets);
        }
        Collections.sort(rawNets, WifiUtils.SortKey.SECURITY.getComparator());
        return Collections.unmodifiableList(rawNets);
    }
}
