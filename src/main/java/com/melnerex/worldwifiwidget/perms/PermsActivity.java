/*
 * Runs a permission request for the array passed in the PERMISSION extra and reports the outcome
 * to the callback held by PermsManager. onCreate skips the dialog and reports granted when every
 * permission is already held, asks the system otherwise, and reports denied for a missing or empty
 * array. Each outcome calls the stored callback, if any, then finishes the activity.
 */
package com.melnerex.worldwifiwidget.perms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermsActivity extends Activity {

    /**
     * A null or empty array starts nothing, so no callback fires for it.
     */
    static void start(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0)
            return;
        Intent intent = new Intent(context, PermsActivity.class);
        intent.putExtra("PERMISSION", permissions);
        context.startActivity(intent);
    }

    static void startForLocation(Context context) {
        // Both location permissions are requested together, and one denial makes the result
        // denied.
        start(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * Any denial makes the whole result denied. An empty array, from an interrupted request,
     * yields DENIED.
     */
    private int combineGrants(int[] grantResults) {
        int result = grantResults.length > 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        for (int g : grantResults) {
            if (g == PackageManager.PERMISSION_DENIED) {
                result = PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window ignores touches, so taps pass through while the system dialog is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String[] permissions = getRequestedPermissions();
        if (hasPermissions(permissions)) {
            // Any single permission not yet held makes the result denied, which triggers the
            // system request for the whole array.
            int result = checkPermissions(permissions);
            requestPermissions(result, permissions);
        }
        else {
            onDenied();
        }
    }

    private boolean hasPermissions(String[] permissions) {
        return !(permissions == null || permissions.length == 0);
    }

    private int checkPermissions(String[] permissions) {
        int result = PackageManager.PERMISSION_GRANTED;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                result = PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        return result;
    }

    private void requestPermissions(int result, String[] permissions) {
        if (result == PackageManager.PERMISSION_DENIED) {
            // The answer arrives in onRequestPermissionsResult; the request code is not checked
            // there.
            ActivityCompat.requestPermissions(this, permissions, 1001);
        } else {
            onGranted();
        }
    }

    private String[] getRequestedPermissions() {
        String[] permissions = null;
        if(getIntent().getExtras() != null)
            permissions = getIntent().getExtras().getStringArray("PERMISSION");
        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result = combineGrants(grantResults);
        handleResult(result);
    }

    private void handleResult(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            onGranted();
        } else {
            onDenied();
        }
    }

    /**
     * Finishing after the callback keeps the activity from staying on screen once the request
     * ends.
     */
    private void onGranted() {
        if (PermsManager.getCallback() != null) {
            PermsManager.getCallback().onGranted();
        }
        finish();
    }

    private void onDenied() {
        if (PermsManager.getCallback() != null) {
            PermsManager.getCallback().onDenied();
        }
        finish();
    }

}
