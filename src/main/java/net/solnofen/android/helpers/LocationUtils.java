/*
 * Two static checks for location: whether any location provider is switched on, and whether fine
 * location permission is granted.
 */
package net.solnofen.android.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager == null) return false;
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A provider whose check throws counts as disabled. Either GPS or network being enabled is
        // enough to return true.
        try { gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch (Exception ex) {}
        try { network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) {}

        if(!gps_enabled && !network_enabled) {
            return false;
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        try {
            // Checks only fine location, so coarse permission alone gives false, as does any
            // exception.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

}
