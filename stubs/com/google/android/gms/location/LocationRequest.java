// Stand-in for Play services' LocationRequest: the accuracy and intervals that a location
// settings check is asked for; the stand-in's check looks only at whether location is on.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Values are dropped unchecked; Play services stores them and rejects invalid ones.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
