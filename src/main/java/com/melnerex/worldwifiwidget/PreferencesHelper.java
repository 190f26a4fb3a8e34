/*
 * Reads and writes values in the app's default shared preferences. Each key is the text of a
 * string resource, looked up through the context held in AppState, so AppState must have a context
 * first. A read returns the given default when the key is absent. A read that throws, for example
 * because the key holds a value of another type, returns the default and writes it back as a
 * string.
 */
package com.melnerex.worldwifiwidget;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class is used to store and retrieve SharePreferences
 */
class PreferencesHelper
{
    private String getStringPref(int prefId, String defaultValue)
    {
        String prefName = AppState.INSTANCE.getContext().getString(prefId);
        String prefValue = defaultValue;

        try
        {
            prefValue = getPrefs().getString(prefName, defaultValue);
        }
        catch (Exception e)
        {
            putStringPref(prefName, defaultValue);
        }

        return prefValue;
    }

    private void putStringPref(String prefName, String prefValue)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(prefName, prefValue);
        editor.apply();
    }

    int getIntPref(int prefId, int defaultValue)
    {
        String prefName = AppState.INSTANCE.getContext().getString(prefId);
        int prefValue = defaultValue;

        try
        {
            prefValue = getPrefs().getInt(prefName, defaultValue);
        }
        catch (Exception e)
        {
            // The default is stored as text, so 5 becomes "5" and the key then holds a string.
            // Later calls here throw again and return the default, while getIntPrefParsed can read
            // the value.
            putStringPref(prefName, "" + defaultValue);
        }

        return prefValue;
    }

    SharedPreferences getPrefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(AppState.INSTANCE.getContext());
    }

    int getIntPrefParsed(int prefId, int defaultValue)
    {
        try
        {
            // Example: a stored "3" gives 3, while a stored "abc" makes parseInt throw and the
            // default is returned.
            return Integer.parseInt(getStringPref(prefId, "" + defaultValue));
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    void initDefaults()
    {
        // With readAgain false, the defaults from the XML are written only if this has not been
        // done before, and values already set are not overwritten.
        PreferenceManager.setDefaultValues(AppState.INSTANCE.getContext(), R.xml.preferences, false);
    }
}
