/*
 * Holds one pending permission callback in a lazily created single instance. request checks both
 * location permissions; if either is missing it stores the callback, wrapped so it clears itself
 * after firing, and opens PermsActivity. When both are already granted the callback is never
 * called. A second request before the first finishes replaces the stored callback.
 */
package com.melnerex.worldwifiwidget.perms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermsManager {

    private PermsCallback callback;

    static PermsCallback getCallback() {
        return getInstance().callback;
    }

    private static PermsManager instance;

    private static PermsManager getInstance() {
        if (instance == null) {
            instance = new PermsManager();
        }
        return instance;
    }

    public static void request(Context context, PermsCallback callback) {
        int resultFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int resultCoarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if(resultFineLocation != PackageManager.PERMISSION_GRANTED || resultCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            getInstance().storeCallback(callback);
            PermsActivity.startForLocation(context);
        }
    }

    private PermsCallback wrapCallback(PermsCallback callback) {
        return new CallbackWrapper(callback);
    }

    static void clearCallback() {
        getInstance().setCallback(null);
    }

    private void setCallback(PermsCallback callback) {
        this.callback = callback;
    }

    private void storeCallback(PermsCallback permsCallback) {
        setCallback(wrapCallback(permsCallback));
    }
}
