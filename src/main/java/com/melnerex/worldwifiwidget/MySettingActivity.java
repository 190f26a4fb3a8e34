/*
 * Shows the preferences inside the settings layout and, at each start, stores a new AdsHelper in
 * AppState, which onPause later reads to pause the banner.
 */
package com.melnerex.worldwifiwidget;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen over R.xml.preferences, with the banner and, one start in five, an interstitial
 */
public class MySettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        addPreferencesFromResource(R.xml.preferences);

        // Counts this start, so one start in five loads the interstitial
        AdsHelper ads = new AdsHelper(this);
        // Stored before any pause can come, as onPause finds the helper only through AppState.
        AppState.INSTANCE.setAds(ads);
        ads.loadBanner();
        ads.loadInterstitialAd();
    }

    @Override
    protected void onPause() {
        AppState.INSTANCE.getAds().pauseBanner();
        super.onPause();
    }
}
