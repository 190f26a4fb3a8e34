/*
 * Empty defaults let a subclass override only the outcome it needs.
 */
package com.melnerex.worldwifiwidget.perms;

public abstract class PermsCallbackAdapter implements PermsCallback {
    @Override
    public void onGranted() {
    }

    @Override
    public void onDenied() {
    }
}
