/*
 * Keeps one process-wide set of shared objects behind a single enum constant: the context, the
 * settings, the Wi-Fi scanner and the ads helper. Callers must run init before relying on the
 * getters. init replaces the stored context on every call, but it builds the settings and the
 * scanner only the first time, so later calls reuse them.
 */
package com.melnerex.worldwifiwidget;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * Singleton for global level data
 */
public enum AppState
{
    INSTANCE;

    // Properties
    private Context context;
    private AppSettings appSettings;
    private WifiScanner wifiController;
    private AdsHelper ads;

    // Getters - Setters
    public AdsHelper getAds()
    {
        return ads;
    }

    public Context getContext()
    {
        return context;
    }

    public AppSettings getAppSettings()
    {
        return appSettings;
    }

    public WifiScanner getWifiController()
    {
        return wifiController;
    }

    public void setAds(AdsHelper ads)
    {
        this.ads = ads;
    }

    void setContext(Context context)
    {
        this.context = context;
    }

    void setAppSettings(AppSettings appSettings)
    {
        this.appSettings = appSettings;
    }

    void setWifiController(WifiScanner wifiController)
    {
        this.wifiController = wifiController;
    }

    // Method
    void init(Context context)
    {
        // Save context
        setContext(context);

        // Create appSettings if needed
        if (getAppSettings() == null)
        {
            // The settings are built from the first context passed in; a later call with another
            // context does not rebuild them.
            setAppSettings(new AppSettings(context));
        }

        // Runs on every init, whether the settings are new or already existed.
        appSettings.saveSettings();

        // Create wifiController if needed
        if (getWifiController() == null)
        {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A Handler built with no Looper binds to the calling thread's Looper, so init has to
            // run on a thread that has one.
            Handler handler = new Handler();

            setWifiController(new WifiScanner(context, wifiManager, handler, appSettings, false));
        }
    }
}
