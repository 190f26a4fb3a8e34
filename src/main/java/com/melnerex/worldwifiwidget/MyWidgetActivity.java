/*
 * Rebuilds a WifiNetwork from the NetworkDetails extra under CONNECT_WIFI and passes it to connect
 * on the current network list, which per ConnectTest joins, asks for a password, or just finishes
 * this activity.
 */
package com.melnerex.worldwifiwidget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Transparent activity that joins the network tapped twice in the widget, then closes
 */
public class MyWidgetActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        // Only the dialogs that connect shows are then seen over the home screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        NetworkDetails details = (NetworkDetails) getIntent().getSerializableExtra("CONNECT_WIFI");
        WifiNetwork network = new WifiNetwork(details.getDisplaySsid(), details.getBssid(), details.getFrequency(), details.getStrength(), details.getCapabilities());

        AppState.INSTANCE.getWifiController().getState().connect(network, this, true);
    }
}
