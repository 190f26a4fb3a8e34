/*
 * Repeatedly calls WifiScanner.notifyUpdate on a Handler. The first run comes 1000 ms after start,
 * and each run then reschedules itself using the seeker period in seconds.
 */
package com.melnerex.worldwifiwidget;

import android.os.Handler;

class RefreshTimer implements Runnable {
    private final WifiScanner target;
    private final Handler handler;
    private final AppSettings settings;
    private boolean running;

    RefreshTimer(WifiScanner target, Handler handler, AppSettings settings, boolean start) {
        this.target = target;
        this.handler = handler;
        this.settings = settings;
        if (start) {
            this.start();
        }
    }

    /**
     * Stopping first removes any pending post of this runnable, so at most one stays queued;
     * calling start twice still gives a single run.
     */
    private void scheduleNext(int delayMillis) {
        this.stop();
        handler.postDelayed(this, delayMillis);
        this.running = true;
    }

    boolean isRunning() {
        return this.running;
    }

    void start() {
        this.scheduleNext(1000);
    }

    void stop() {
        this.handler.removeCallbacks(this);
        this.running = false;
    }

    @Override
    public void run() {
        this.target.notifyUpdate();
        this.scheduleNext(this.settings.getSeekerPeriod() * 1000);
    }
}
