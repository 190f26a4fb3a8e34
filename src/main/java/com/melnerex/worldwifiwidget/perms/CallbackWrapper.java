/*
 * Clears the pending callback before forwarding, so each stored callback fires once.
 */
package com.melnerex.worldwifiwidget.perms;

class CallbackWrapper implements PermsCallback {

    private PermsCallback delegate;

    CallbackWrapper(PermsCallback callback) {
        this.delegate = callback;
    }

    @Override
    public void onGranted() {
        PermsManager.clearCallback();
        delegate.onGranted();
    }

    @Override
    public void onDenied() {
        PermsManager.clearCallback();
        delegate.onDenied();
    }
}
