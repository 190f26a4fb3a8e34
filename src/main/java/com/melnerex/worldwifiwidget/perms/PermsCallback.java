/*
 * Receives the outcome of a location permission request started through PermsManager.
 */
package com.melnerex.worldwifiwidget.perms;

public interface PermsCallback {
    void onGranted();

    void onDenied();
}
