/*
 * Holds one scan result, a connected flag, and a list of other results that WifiNetworkList merges
 * under it. equals, hashCode and compareTo use the display SSID plus the BSSID, so hidden
 * networks, which all display as "***", are told apart from each other by BSSID alone. getSecurity
 * derives the security type from the capabilities string on every call, and the timestamp records
 * when the object was created.
 */
package com.melnerex.worldwifiwidget;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class WifiNetwork implements Comparable<WifiNetwork>, Serializable {
    /**
     * Has an empty SSID, so it counts as hidden and displays as "***". WifiNetworkList returns it
     * when no network matches the connected id.
     */
    static final WifiNetwork EMPTY = new WifiNetwork("", "", 0, 0, "");
    /**
     * Filled by addDuplicate, which keeps one entry per distinct BSSID.
     */
    private List<WifiNetwork> duplicates;
    private boolean connected;
    private String ssid;
    private String bssid;
    private String capabilities;
    private int level;
    /**
     * Milliseconds since the epoch at the moment this object was constructed.
     */
    private long timestamp;
    private int frequency;

    WifiNetwork(String ssid, String bssid, int frequency, int level, String capabilities) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.level = level;
        this.duplicates = new ArrayList<>();
        this.connected = false;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * The BSSID check is exact and case-sensitive, so "AA:BB" and "aa:bb" count as different
     * entries. A repeated BSSID is dropped without notice.
     */
    void addDuplicate(WifiNetwork network) {
        boolean found = false;
        for (WifiNetwork wifiNetwork : duplicates) {
            if (wifiNetwork.getBssid().equals(network.getBssid())) {
                found = true;
                break;
            }
        }
        if (!found) {
            this.duplicates.add(network);
        }
    }

    @Override
    public int compareTo(WifiNetwork another) {
        CompareToBuilder val = new CompareToBuilder();
        val.append(this.getDisplaySsid(), another.getDisplaySsid());
        val.append(this.getBssid(), another.getBssid());
        return val.toComparison();
    }

    String getBssid() {
        return this.bssid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != WifiNetwork.class) return false;
        EqualsBuilder val = new EqualsBuilder();
        val.append(this.getDisplaySsid(), ((WifiNetwork) obj).getDisplaySsid());
        val.append(this.getBssid(), ((WifiNetwork) obj).getBssid());
        return val.isEquals();
    }

    String getCapabilities() {
        return this.capabilities;
    }

    List<WifiNetwork> getDuplicates() {
        return this.duplicates;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder val = new HashCodeBuilder(33, 99);
        val.append(this.getDisplaySsid());
        val.append(this.getBssid());
        return val.toHashCode();
    }

    int getFrequency() {
        return this.frequency;
    }

    int getLevel() {
        return this.level;
    }

    public String getDisplaySsid() {
        return (isHidden() ? "***" : this.ssid);
    }

    public WifiUtils.SecurityType getSecurity() {
        return WifiUtils.SecurityType.fromCapabilities(this.capabilities);
    }

    long getTimestamp() {
        return this.timestamp;
    }

    boolean isConnected() {
        return this.connected;
    }

    public void setHidden(boolean isHidden) {

    }

    /**
     * StringUtils.isEmpty treats null and "" alike, so either makes a network hidden; a blank SSID
     * such as " " does not.
     */
    boolean isHidden() {
        return StringUtils.isEmpty(this.ssid);
    }

    /**
     * This setter is the only way to change the flag, which the constructor starts as false.
     */
    void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
