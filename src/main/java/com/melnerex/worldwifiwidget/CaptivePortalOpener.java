/*
 * checkAddress is the entry point. A new address starts a PortalCheckTask off the main thread,
 * whose isBehindPortal probe requests a URL that should answer 204 without redirects, and any
 * other status launches a browser through openBrowser. lastAddress is the only mutable state: it
 * is set before the task starts and reset by clearLastAddress. openBrowser prefers the first of
 * two hard-coded browser packages, then the second, and otherwise opens an app-store listing
 * instead of a sign-in page.
 */
package com.melnerex.worldwifiwidget;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a captive portal each time a new IP address is reported and, if one is found, opens a
 * browser so the user can sign in.
 */
class CaptivePortalOpener {
    /**
     * Starts empty, so the first non-empty address triggers a check, while an empty address
     * matches it and does nothing.
     */
    private String lastAddress = "";
    private Context context;

    CaptivePortalOpener(Context owner) {
        this.context = owner;
    }

    /**
     * Runs on the task's background thread. Both launch branches build the same intent apart from
     * the target component, and FLAG_ACTIVITY_NEW_TASK is set because the context may not be an
     * activity.
     */
    private void openBrowser(String url) {
        Intent intent = null;
        try {
            if (isFirefoxInstalled(this.context)) {
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_MAIN, uri);
                ComponentName componentName = new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App");
                intent.setComponent(componentName);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                if (isChromeInstalled(this.context)) {
                    Uri uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_MAIN, uri);
                    ComponentName componentName = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
                    intent.setComponent(componentName);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // With neither browser installed, the store listing opens and no sign-in page
                    // is shown.
                    openFirefoxInstallPage(this.context);
                    return;
                }
            }
            // Exceptions from startActivity, such as ActivityNotFoundException, are swallowed by
            // the catch below.
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Called only inside openBrowser's try block, so a failure to start the store activity is
     * swallowed there too.
     */
    private void openFirefoxInstallPage(Context context) {
        Uri uri = Uri.parse("market://details?id=org.mozilla.firefox");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     */
    private boolean isChromeInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same lookup as isChromeInstalled, for the other browser package.
     */
    private boolean isFirefoxInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("org.mozilla.firefox", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when a response arrived with a status other than 204. For example, a 302
     * from a login page gives true because redirects are not followed, while a timeout or any
     * other IOException leaves false.
     */
    private boolean isBehindPortal() {
        boolean behindPortal = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://clients3.google.com/generate_204").openConnection();
            // Without this, a portal's redirect would be followed and the final page's status
            // examined instead.
            conn.setInstanceFollowRedirects(false);
            // Connecting and reading each wait at most 10000 ms, that is 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            // connect, unlike getInputStream, does not throw on an error status such as 511.
            conn.connect();
            if (conn.getResponseCode() != 204) {
                behindPortal = true;
            }
        } catch (IOException e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return behindPortal;
    }

    /**
     * The check runs once per distinct address. Repeating the same value does nothing until
     * clearLastAddress resets it.
     */
    void checkAddress(String currentAddress) {
        if (!this.lastAddress.equals(currentAddress)) {
            this.lastAddress = currentAddress;
            // lastAddress is updated before the task starts, so a second call with the same
            // address while the probe is still running does not start another.
            new PortalCheckTask().execute(new String[]{""});
        }
    }

    /**
     * An inner (non-static) task so that it can call the outer probe and browser methods; both the
     * check and the launch happen in doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    private class PortalCheckTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (isBehindPortal()) {
                openBrowser("http://google.com");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

        }
    }

    /**
     * The next checkAddress call then probes even if the address is unchanged.
     */
    void clearLastAddress() {
        this.lastAddress = "";
    }
}
