/*
 * Wraps a PreferencesHelper created at construction and reads two integer settings through it,
 * passing 10 and 1 as fallback values.
 */
package com.melnerex.worldwifiwidget;

import android.content.Context;

class AppSettings {
    private PreferencesHelper settings;

    AppSettings(Context context) {

        this.setSettings(new PreferencesHelper());
    }

    private void setSettings(PreferencesHelper preferencesHelper) {
        settings = preferencesHelper;
    }

    PreferencesHelper getSettings() {
        return settings;
    }

    int getSeekerPeriod() {
        // The period is in seconds: RefreshTimer multiplies it by 1000 to get its delay in
        // milliseconds.
        return this.settings.getIntPref(R.string.key_seeker_period, 10);
    }

    int getStyle() {
        return this.settings.getIntPrefParsed(R.string.key_style, 1);
    }

    void saveSettings() {
        this.settings.initDefaults();
    }
}
