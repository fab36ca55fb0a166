/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base). Play services are
 * a host that these machines lack: this one answers from the device, SUCCESS when the package
 * com.google.android.gms is installed, else SERVICE_MISSING with a dialog that says so.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final String PAQUETE_PLAY_SERVICES = "com.google.android.gms";
    private static final GoogleApiAvailability instancia = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instancia;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PAQUETE_PLAY_SERVICES, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Esta aplicación necesita los servicios de Google Play, que faltan en el dispositivo.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
