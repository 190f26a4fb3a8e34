package com.melnerex.worldwifiwidget;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * Serializable holder for one network's details and its password.
 */
class NetworkDetails implements Serializable {
    private String password;
    private String ssid;
    private String capabilities;
    private int frequency;
    private int strength;

    NetworkDetails(String password, String ssid, int frequency, int strength, String capabilities) {
        this.password = password;
        this.ssid = ssid;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.strength = strength;
    }

    private boolean isPasswordEmpty() {
        return StringUtils.isEmpty(this.password);
    }

    String getSsid() {
        return ssid;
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
     * Despite the name, this returns the stored password when isPasswordEmpty is false, and "***"
     * otherwise.
     */
    public String getMaskedPassword() {
        return (this.isPasswordEmpty() ? "***" : this.password);
    }
}
