package com.melnerex.worldwifiwidget;

/**
 * Identity is SSID plus BSSID only. Capabilities are carried along but ignored by equals and
 * hashCode.
 */
class NetworkId {
    static final NetworkId EMPTY = new NetworkId("", "");
    private final String bssid;
    private final String ssid;
    private final String capabilities;

    NetworkId(String ssid, String bssid) {
        // Capabilities default to "" here.
        this(ssid, bssid, "", -1);
    }

    NetworkId(String ssid, String bssid, String capabilities, int timestamp) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.capabilities = capabilities;
    }

    String getBssid() {
        return this.bssid;
    }

    String getCapabilities() {
        return this.capabilities;
    }

    public String getSsid() {
        return this.ssid;
    }

    boolean isOpen() {
        return d.a.a.a.e.c(this.getCapabilities());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires an exact class match, so a subclass is never equal. Keep this to the same
        // fields as hashCode.
        if (obj == null || obj.getClass() != NetworkId.class) return false;
        d.a.a.a.h.b_2 val = new d.a.a.a.h.b_2();
        val.g(this.getSsid(), ((NetworkId) obj).getSsid());
        val.g(this.getBssid(), ((NetworkId) obj).getBssid());
        return val.t();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. Change both together.
        d.a.a.a.h.c_2 val = new d.a.a.a.h.c_2(22, 33);
        val.g(this.getSsid());
        val.g(this.getBssid());
        return val.t();
    }

    @Override
    public String toString() {
        return d.a.a.a.h.e.f(this);
    }
}
