package com.melnerex.worldwifiwidget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * This class is used to manage the ads
 */
class AdsHelper
{
    //region ### PROPERTY ### ###

    // Property
    private int runCount;
    /**
     * The constructor casts the given context, so it must be an Activity. loadBanner also looks
     * the banner up in it.
     */
    private Activity activity;
    private AdView adView;
    private InterstitialAd interstitialAd;

    //endregion ### PROPERTY ### ###

    //region ### CONSTRUCTOR ### ###

    AdsHelper(@NonNull Context context)
    {
        // Initialize
        activity = (Activity) context;

        // Manage interstitial ads counter
        SharedPreferences prefs = context.getSharedPreferences("PREFS_RUN", Context.MODE_PRIVATE);
        // The stored count starts at 1 and runs 2, 3, 4, 5, 1, 2 and so on. Example: a stored 5
        // becomes 6, wraps to 1 and is saved as 1.
        runCount = prefs.getInt("nbRun", 1);
        runCount = runCount + 1;

        if (runCount > 5)
        {
            runCount = 1;
        }

        // Save runCount
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nbRun", runCount);
        editor.apply();
    }

    //endregion ### CONSTRUCTOR ### ###

    //region ### PUBLIC ### ###

    // Load the banner
    void loadBanner()
    {
        // Assign adView from activity
        adView = activity.findViewById(R.id.adView);

        // Load adView
        AdRequest adRequest = new AdRequest.Builder().build();
        // R.id.adView must exist in the activity's layout, or findViewById returns null here.
        adView.loadAd(adRequest);
    }

    // Pause the banner
    void pauseBanner()
    {
        // Null until loadBanner has run.
        if (adView != null)
        {
            adView.pause();
        }
    }

    // Prepare interstitial ad when runCount == 5
    void loadInterstitialAd()
    {
        // Only runs where the counter is 5 load an interstitial, which is one run in five.
        if (runCount == 5)
        {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // Interstitial ad request
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            // Interstitial ad loading listener
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    showInterstitialAd();
                }
            });
        }
    }

    //endregion ### PUBLIC ### ###

    //region ### PRIVATE ### ###

    // Show the Interstitial Ad
    private void showInterstitialAd()
    {
        // Null on runs where the counter was not 5, so nothing is shown then.
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    //endregion ### PRIVATE ### ###
}
