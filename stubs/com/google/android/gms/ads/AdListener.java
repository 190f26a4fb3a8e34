// Stand-in for the mobile ads SDK's AdListener: told when an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
