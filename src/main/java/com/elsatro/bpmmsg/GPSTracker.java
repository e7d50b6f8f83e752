/*
 * Keeps the most recent GPS fix for callers that poll it. The constructor seeds the cached
 * Location from the provider's last known fix and registers this object as the listener.
 * onLocationChanged replaces the cache, and the two getters read whatever fix is cached when they
 * are called.
 */
package com.elsatro.bpmmsg;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the GPS provider while in use: the last known fix first, then each update, until
 * stopUsingGPS(). Latitude and longitude are 0 before any fix.
 */
public class GPSTracker implements LocationListener {

    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Asks for updates at most every 1000 ms with no minimum distance. The caller must already
        // hold the fine location permission, and the registration lasts until stopUsingGPS.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
