/*
 * A transparent screen that, when created, asks for runtime permissions on Android 6.0 and later.
 * It then checks whether the device's location settings meet a high-accuracy request. If the check
 * says the user must change a setting, it opens the system resolution dialog for this activity. In
 * every case it then finishes itself. The Play services client is built from the context held in
 * AppState, so AppState.init must have run first.
 */
package com.melnerex.worldwifiwidget;

import android.content.Context;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melnerex.worldwifiwidget.perms.PermsCallbackAdapter;
import com.melnerex.worldwifiwidget.perms.PermsManager;

/**
 * Transparent activity that checks the permissions and asks to turn on the location, then closes
 */
public class MyWidgetLocation extends FragmentActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle onSavedInstanceState)  {
        super.onCreate(onSavedInstanceState);
        
        // Makes the window itself invisible, so only dialogs started from here appear over
        // whatever lies behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Check Permission
        checkPermissions(this);

        // Demander l'accord de prendre la position
        requestLocation();
    }

    private void requestLocation() {
        // get location service
        GoogleApiClient.Builder gApiBuilder = new GoogleApiClient.Builder(AppState.INSTANCE.getContext());
        gApiBuilder.addApi(LocationServices.API);
        GoogleApiClient gApiClient = gApiBuilder.build();
        // connect() returns at once, and the settings check below is issued without waiting for
        // the connection.
        gApiClient.connect();

        // create the request
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The intervals are 30000 ms and 5000 ms. Here they only feed the settings check, because
        // this activity never requests location updates.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Marks location as required for the request, which changes how the resolution dialog is
        // worded.
        settingsBuilder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(gApiClient, settingsBuilder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();

                // Only RESOLUTION_REQUIRED shows a dialog; a success code or any other code goes
                // straight to finish.
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        // Show the dialog by calling startResolutionForResult()
                        status.hasResolution();
                        // This class has no onActivityResult, so request code 1000 and the user's
                        // answer are not read here.
                        status.startResolutionForResult(MyWidgetLocation.this, 1000);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                }

                // finish is called as soon as the result arrives, and, when a dialog was started,
                // without waiting for the user's choice.
                finish();
            }
        });
    }

    private void checkPermissions(Context context)
    {
        // Runtime permissions exist from API 23. Older versions grant them at install time, so the
        // request is skipped there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            // onCreate calls requestLocation right after this method returns, without waiting for
            // either callback.
            PermsManager.request(context, new PermsCallbackAdapter()
            {
                @Override
                public void onGranted()
                {
                    super.onGranted();
                }

                @Override
                public void onDenied()
                {
                    super.onDenied();
                }
            });
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
}
