// Stand-in for Play services' LocationSettingsRequest: the request of a location settings check;
// the stand-in's check looks only at whether location is on.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
