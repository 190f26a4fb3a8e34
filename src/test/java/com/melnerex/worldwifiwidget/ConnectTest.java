/*
 * Builds MyWidgetActivity from the intent that a double tap on a widget row sends, after the
 * widget has scanned four networks: one connected WPA2, one WPA2, one WEP and one open. The
 * helpers chain in order: widgetHasScanned, then join, then passwordDialog and enterPassword on
 * the activity that join left in the field. enterPassword also checks that exactly one network was
 * saved and enabled, so a test that saves twice must first remove the earlier network.
 */
package com.melnerex.worldwifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.net.wifi.WifiConfiguration;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A double tap on a row joins its network, through the password dialog when secured.
 */
public class ConnectTest extends WidgetTestBase {
    /**
     * Fields are SSID, BSSID, level, frequency and capabilities; a trailing connected marks the
     * current network.
     */
    private static final String HOME = "Home,aa:01,-45,2412,[WPA2-PSK-CCMP][ESS],connected";
    private static final String OFFICE = "Office,aa:02,-60,5180,[WPA2-PSK-CCMP][ESS]";
    private static final String LAB = "Lab,aa:03,-65,2437,[WEP][ESS]";
    private static final String CAFE = "Cafe,aa:04,-70,2437,[ESS]";

    private MyWidgetActivity activity;
    /**
     * Kept so that a test can recreate the activity as a rotation does.
     */
    private ActivityController<MyWidgetActivity> controller;

    /** A placed widget that has scanned these networks. */
    private void widgetHasScanned() throws Exception {
        networks(HOME, OFFICE, LAB, CAFE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeScreen.placeWidget(app);
        // The first tick comes one second after placing, so from here on the scan is in the state.
        idle(1000);
    }

    /** Double taps the row and starts the activity that this opens. */
    private void join(String ssid) throws Exception {
        widgetHasScanned();
        // setup runs onCreate, which calls connect at once.
        controller = Robolectric.buildActivity(MyWidgetActivity.class, tap(2, "ACTION_CONNECT", ssid)).setup();
        activity = controller.get();
    }

    private WifiPasswordDialog passwordDialog() {
        // Null when connect showed no dialog, as for the connected network.
        return (WifiPasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("connect-dialog");
    }

    /** Types the password and taps OK; returns the one network then saved. */
    private WifiConfiguration enterPassword(String password) {
        Dialog dialog = passwordDialog().requireDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.ok_button).performClick();
        // Runs the work the OK click posted to the main looper before the saved networks are read.
        idle(0);
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        assertEquals(1, saved.size());
        assertTrue(shadowOf(wifiManager).isNetworkEnabled(saved.get(0).networkId));
        return saved.get(0);
    }

    @Test
    public void doubleTapOnAnOpenNetworkJoinsIt() throws Exception {
        join("Cafe");

        NetworkDetails details = (NetworkDetails) activity.getIntent().getSerializableExtra("CONNECT_WIFI");
        assertEquals("aa:04", details.getBssid());
        WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", saved.SSID);
        assertTrue(shadowOf(wifiManager).isNetworkEnabled(saved.networkId));
        // An open network is saved without asking for a password; the dialog seen here is the one
        // shown while joining, and it closes with the activity after three seconds.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSingleTapOpensNothing() throws Exception {
        widgetHasScanned();
        // tap returns null when no activity was started, so one tap is not enough.
        assertNull(tap(1, "ACTION_CONNECT", "Cafe"));
    }

    @Test
    public void theConnectedNetworkJustFinishes() throws Exception {
        join("Home");

        assertTrue(activity.isFinishing());
        // Nothing is saved for the network that is already connected.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertNull(passwordDialog());
    }

    @Test
    public void passwordDialogStoresTheQuotedWpaKey() throws Exception {
        join("Office");
        Dialog dialog = passwordDialog().requireDialog();
        assertEquals("Office", shadowOf(dialog).getTitle().toString());
        // The dialog shows the SSID as its title and the raw capabilities as the security line.
        assertEquals("[WPA2-PSK-CCMP][ESS]", ((TextView) dialog.findViewById(R.id.security)).getText().toString());

        EditText password = dialog.findViewById(R.id.edit_password);
        ((CheckBox) dialog.findViewById(R.id.show_password)).setChecked(true);
        // Checked shows the text plainly; unchecked masks it again.
        assertNull(password.getTransformationMethod());
        ((CheckBox) dialog.findViewById(R.id.show_password)).setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        WifiConfiguration saved = enterPassword("cafe");
        assertEquals("\"Office\"", saved.SSID);
        // The WPA key is stored in double quotes, as the SSID is.
        assertEquals("\"cafe\"", saved.preSharedKey);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterARotationTheShownDialogStillJoins() throws Exception {
        join("Office");
        activity = controller.recreate().get();
        // Runs the posted work that shows the dialog again after recreation.
        idle(0);

        // The restored dialog, without its configuration, gave way to the one shown anew
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("\"cafe\"", enterPassword("cafe").preSharedKey);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wepKeyIsStoredAsHexOrQuoted() throws Exception {
        join("Lab");
        // Ten hex digits, a 40-bit WEP key, are stored unquoted; other text such as secret is
        // quoted, as the next check shows.
        assertEquals("cafe12cafe", enterPassword("cafe12cafe").wepKeys[0]);

        // The first saved network is removed so that enterPassword's one-network check holds for
        // the second attempt.
        wifiManager.removeNetwork(wifiManager.getConfiguredNetworks().get(0).networkId);
        // A new activity built from the same intent shows the dialog again for the same row.
        activity = Robolectric.buildActivity(MyWidgetActivity.class, activity.getIntent()).setup().get();
        assertEquals("\"secret\"", enterPassword("secret").wepKeys[0]);
    }

    @Test
    public void cancelClosesTheDialogAndTheActivity() throws Exception {
        join("Office");
        DialogFragment fragment = passwordDialog();

        fragment.requireDialog().findViewById(R.id.cancel_button).performClick();
        idle(0);

        // Dismissal leaves the fragment without a dialog, and no network is saved.
        assertNull(fragment.getDialog());
        assertTrue(activity.isFinishing());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }
}
