/*
 * Immutable identity for a network as SSID and BSSID, with an optional IP address carried
 * alongside. WifiNetworkList compares it against display SSIDs wrapped in quotes, so only an id
 * holding the quoted SSID can match there.
 */
package com.melnerex.worldwifiwidget;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Identity is SSID plus BSSID only. The IP address is carried along but ignored by equals and
 * hashCode.
 */
class NetworkId {
    /**
     * Empty SSID, BSSID and IP, so hasIpAddress is false; WifiNetworkList.EMPTY uses it as its
     * connected id.
     */
    static final NetworkId EMPTY = new NetworkId("", "");
    private final String bssid;
    private final String ssid;
    private final String ipAddress;

    NetworkId(String ssid, String bssid) {
        // The IP address defaults to "" here.
        this(ssid, bssid, "", -1);
    }

    NetworkId(String ssid, String bssid, String ipAddress, int linkSpeed) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.ipAddress = ipAddress;
    }

    String getBssid() {
        return this.bssid;
    }

    String getIpAddress() {
        return this.ipAddress;
    }

    public String getSsid() {
        return this.ssid;
    }

    /**
     * True only for a non-null, non-empty address, so the two-argument constructor always yields
     * false.
     */
    boolean hasIpAddress() {
        return StringUtils.isNotEmpty(this.getIpAddress());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // An exact class check, so an instance of a subclass never equals a NetworkId.
        if (obj == null || obj.getClass() != NetworkId.class) return false;
        EqualsBuilder val = new EqualsBuilder();
        val.append(this.getSsid(), ((NetworkId) obj).getSsid());
        val.append(this.getBssid(), ((NetworkId) obj).getBssid());
        return val.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder val = new HashCodeBuilder(22, 33);
        val.append(this.getSsid());
        val.append(this.getBssid());
        return val.toHashCode();
    }

    @Override
    public String toString() {
        // Reflection output includes ipAddress, even though equality ignores it.
        return ToStringBuilder.reflectionToString(this);
    }
}
