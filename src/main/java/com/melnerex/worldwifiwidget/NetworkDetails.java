/*
 * Value holder whose five fields are set only by the constructor and read through getters.
 * getDisplaySsid replaces a missing SSID with "***", matching WifiNetwork's display rule.
 */
package com.melnerex.worldwifiwidget;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * Serializable holder for one network's details, handed to MyWidgetActivity.
 */
class NetworkDetails implements Serializable {
    private String displaySsid;
    private String bssid;
    private String capabilities;
    private int frequency;
    private int strength;

    NetworkDetails(String displaySsid, String bssid, int frequency, int strength, String capabilities) {
        this.displaySsid = displaySsid;
        this.bssid = bssid;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.strength = strength;
    }

    /**
     * StringUtils.isEmpty treats null and "" as empty, but not a blank string such as " ".
     */
    private boolean isDisplaySsidEmpty() {
        return StringUtils.isEmpty(this.displaySsid);
    }

    String getBssid() {
        return bssid;
    }

    String getCapabilities() {
        return capabilities;
    }

    int getStrength() {
        return strength;
    }

    int getFrequency() {
        return frequency;
    }

    /**
     * Returns the stored display SSID when isDisplaySsidEmpty is false, and "***" otherwise.
     */
    public String getDisplaySsid() {
        return (this.isDisplaySsidEmpty() ? "***" : this.displaySsid);
    }
}
