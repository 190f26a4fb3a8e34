/*
 * A dialog fragment that asks for the password of one network and then joins it. newInstance puts
 * the SSID and the capabilities shown in the dialog into its arguments. The caller must set the
 * WifiConfiguration, and may set a parent activity, before the view is created. On OK the key is
 * written into the configuration in the format its security type needs. The network is then added
 * or, failing that, found among saved networks by SSID, and the device reconnects to it. Both OK
 * and Cancel clear the configuration, close the dialog and, if one was given, finish the parent
 * activity.
 */
package com.melnerex.worldwifiwidget;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * This class is used to set the value of the password
 */
public class WifiPasswordDialog extends DialogFragment {

    // Properties
    /**
     * The configuration must be set before the dialog shows. A dialog without one closes itself.
     */
    protected WifiConfiguration wifiConfiguration;
    protected FragmentActivity parentActivity;

    /**
     * Returns the id of the first saved network whose SSID equals the given one, ignoring case, or
     * -1 when the list is null or nothing matches. The caller passes the configuration's own SSID
     * field, so the quoting on both sides is the same.
     */
    private int findNetworkId(String SSID) {
        WifiManager wifiManager = (WifiManager) AppState.INSTANCE.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs)
                if (SSID.equalsIgnoreCase(config.SSID))
                    return config.networkId;
        }
        return -1;
    }

    /**
     * Only the SSID and the capabilities go into the arguments, so they survive when the fragment
     * is recreated. The configuration and parent fields do not survive.
     */
    public static WifiPasswordDialog newInstance(WifiNetwork network) {
        WifiPasswordDialog newDialog = new WifiPasswordDialog();

        Bundle args = new Bundle();
        args.putString("ssid", network.getDisplaySsid());
        args.putString("capabilities", network.getCapabilities());
        newDialog.setArguments(args);
        return newDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireDialog throws an IllegalStateException if the fragment is not being shown as a
        // dialog.
        final Dialog dialog = requireDialog();
        // Restored without its configuration, as after a rotation, it gives way to the dialog that
        // the recreated activity shows.
        if (wifiConfiguration == null)
            dismiss();
        View view = inflater.inflate(R.layout.dialog, container);
        dialog.setTitle(requireArguments().getString("ssid"));
        ((TextView) view.findViewById(R.id.security)).setText(requireArguments().getString("capabilities"));

        final Button okButton = view.findViewById(R.id.ok_button);
        final EditText passwordView = view.findViewById(R.id.edit_password);

        ((CheckBox) view.findViewById(R.id.show_password)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the text is shown plain; when unchecked, it goes back to password
                // input with masking.
                passwordView.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                passwordView.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The security type is worked out again from the capabilities text in the
                    // arguments, not from the configuration.
                    WifiUtils.SecurityType security = WifiUtils.SecurityType.fromCapabilities(requireArguments().getString("capabilities"));
                    // An entry of 10, 26 or 58 hex digits is stored raw as a hex key, and anything
                    // else is wrapped in double quotes as a text key. Example: "cafe12cafe" stays
                    // as it is, while "cafe1" becomes "\"cafe1\"". An empty entry becomes "\"\"".
                    if (security == WifiUtils.SecurityType.WEP || security == WifiUtils.SecurityType.WPS)
                        if (passwordView.getText().toString().matches("^([0-9a-fA-F]{10}|[0-9a-fA-F]{26}|[0-9a-fA-F]{58})$"))
                            wifiConfiguration.wepKeys[0] = passwordView.getText().toString();
                        else
                            wifiConfiguration.wepKeys[0] = "\"" + passwordView.getText().toString() + "\"";

                    // WPA and WPA2 keys are always quoted, so the entry is taken as a passphrase.
                    // For any other type, such as an open network, no key is written.
                    if (security == WifiUtils.SecurityType.WPA || security == WifiUtils.SecurityType.WPA2)
                        wifiConfiguration.preSharedKey = "\"" + passwordView.getText().toString() + "\"";

                    WifiManager wifiManager = (WifiManager) AppState.INSTANCE.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    int netId = -1;
                    try {
                        // addNetwork returns -1 on failure, and an exception is handled the same
                        // way.
                        netId = wifiManager.addNetwork(wifiConfiguration);
                    } catch (Exception ignored) { }

                    // When adding fails, for instance because the network is already saved, its
                    // existing id is looked up instead.
                    if (netId == -1)
                        netId = findNetworkId(wifiConfiguration.SSID);

                    if (netId != -1) {
                        // Passing true to enableNetwork asks the system to connect to this
                        // network. The disconnect before it and the reconnect after it restart the
                        // connection.
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.reconnect();
                    }

                    // With the field cleared, a later onCreateView on this same instance dismisses
                    // the dialog at once.
                    wifiConfiguration = null;

                    dialog.dismiss();

                    if (parentActivity != null)
                        parentActivity.finish();
                } catch (Exception ignored) { }
            }
        });

        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    wifiConfiguration = null;

                    dialog.dismiss();

                    if (parentActivity != null)
                        parentActivity.finish();
                } catch (Exception ignored) { }
            }
        });

        return view;
    }

    public void setWifiConfiguration(WifiConfiguration wifiConfiguration) {
        this.wifiConfiguration = wifiConfiguration;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }
}
