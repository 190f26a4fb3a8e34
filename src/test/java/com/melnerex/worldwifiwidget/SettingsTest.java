/*
 * Opens MySettingActivity as the widget's double tap does and checks that seeker_period and style
 * written there reach the timer and the layout, that defaults are stored once, and that unreadable
 * values fall back. The ad test reads only the log messages tagged AdView or InterstitialAd, which
 * adLog gathers, and the run counter in the PREFS_RUN preferences.
 */
package com.melnerex.worldwifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen, what it stores, and the ads it shows.
 */
public class SettingsTest extends WidgetTestBase {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private List<String> adLog() {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("AdView") || item.tag.equals("InterstitialAd")) {
                log.add(item.msg);
            }
        }
        return log;
    }

    @Test
    public void doubleTapOpensTheSettingsWhoseValuesTheWidgetFollows() throws Exception {
        networks("Home,aa:01,-45,2412,[WPA2-PSK-CCMP]");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeScreen.placeWidget(app);
        idle(1000);
        // A single tap on the settings action starts nothing.
        assertNull(tap(1, "ACTION_SETTINGS", null));

        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class, tap(2, "ACTION_SETTINGS", null)).setup().get();
        Preference period = settings.findPreference("seeker_period");
        // setProgress is reached by reflection and sets the period to 3 seconds.
        ReflectionHelpers.callInstanceMethod(period, "setProgress", ReflectionHelpers.ClassParameter.from(int.class, 3));
        ((ListPreference) settings.findPreference("style")).setValue("5");

        // The tick already waiting keeps the old period; the one after waits the new one
        idle(10000);
        // Traced: ticks come at 1 s and, on the old 10 s period, at 11 s, which schedules the next
        // tick at 14 s; the second network, added at 11 s, is missing at 13 s and found at 14 s.
        networks("Home,aa:01,-45,2412,[WPA2-PSK-CCMP]", "Cafe,aa:02,-70,2437,[ESS]");
        idle(2000);
        assertEquals(1, AppState.INSTANCE.getWifiController().getState().getSortedNetworks().size());
        idle(1000);
        assertEquals(2, AppState.INSTANCE.getWifiController().getState().getSortedNetworks().size());

        // Style 5 takes effect at the next state broadcast, giving the red layout.
        new MyWidgetProvider().onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(R.layout.widget_layout_red, MyWidgetProvider.widgetViews.getLayoutId());
    }

    @Test
    public void defaultsAreWrittenOnceAndNeverOverAStoredValue() {
        HomeScreen.placeWidget(app);
        // Placing the widget writes the defaults: a period of 10 and style 1.
        assertEquals(10, prefs().getInt("seeker_period", 0));
        assertEquals("1", prefs().getString("style", null));

        prefs().edit().putInt("seeker_period", 7).commit();
        HomeScreen.placeWidget(app);
        assertEquals(7, AppState.INSTANCE.getAppSettings().getSeekerPeriod());
    }

    @Test
    public void unreadableSettingsFallBackToTheirDefaults() {
        HomeScreen.placeWidget(app);
        // A seeker_period stored as text and a style that is not a number are both unreadable:
        // they read as 10 and 1, and the period is stored again as the string 10.
        prefs().edit().putString("seeker_period", "15").putString("style", "blue").commit();

        assertEquals(10, AppState.INSTANCE.getAppSettings().getSeekerPeriod());
        assertEquals("10", prefs().getString("seeker_period", null));
        assertEquals(1, AppState.INSTANCE.getAppSettings().getStyle());
    }

    @Test
    public void bannerLoadsAndPausesAndEveryFifthStartShowsAnInterstitial() {
        List<Integer> runs = new ArrayList<>();
        for (int start = 1; start <= 5; start++) {
            // Cleared each round so that adLog holds only this start's messages.
            ShadowLog.clear();
            ActivityController<MySettingActivity> settings = Robolectric.buildActivity(MySettingActivity.class).setup();
            idle(0);
            runs.add(app.getSharedPreferences("PREFS_RUN", 0).getInt("nbRun", 0));
            if (runs.get(runs.size() - 1) == 5) {
                assertEquals(List.of("banner loaded", "interstitial shown"), adLog());
            } else {
                assertEquals(List.of("banner loaded"), adLog());
            }
            settings.pause();
            assertEquals("banner paused", adLog().get(adLog().size() - 1));
        }
        // The counter read after each start runs 2, 3, 4, 5 and then wraps to 1; the interstitial
        // shows on the start that leaves it at 5, here the fourth.
        assertEquals(List.of(2, 3, 4, 5, 1), runs);
    }
}
