/*
 * Callback that receives a WifiNetworkList when the networks change.
 */
package com.melnerex.worldwifiwidget;

interface NetworkListener {
    void onNetworksChanged(WifiNetworkList wifiNetworkList);
}
