/*
 * Subscribes this listener to the GPS and network providers that are enabled at construction, and
 * keeps the newest fix in one field that onLocationChanged overwrites. That field starts from the
 * first non-null last-known location, with GPS checked first. Callers check canGetLocation before
 * reading latitude or longitude, and call stopUsingGPS to end updates.
 */
package ch.belletro.tdr.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to the enabled location providers and keeps the latest location they give, starting
 * from their last known one.
 */
public class GPSTracker implements LocationListener {
    /**
     * Updates arrive at most once a minute (60 × 1000 ms), and only after a move of at least
     * kMinDistance metres.
     */
    private static final long kMinTime = 60 * 1000;
    private static final float kMinDistance = 10;

    private LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Order matters: when both providers have a last known fix, GPS's is kept.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // Callbacks are delivered on the main looper, so location is written on the
                    // main thread whichever thread built the tracker.
                    locationManager.requestLocationUpdates(provider, kMinTime, kMinDistance, this, Looper.getMainLooper());
                    Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                    if (location == null && lastKnownLocation != null) {
                        location = lastKnownLocation;
                    }
                }
            } catch (SecurityException e) {
                // A missing location permission skips only this provider; the loop goes on to the
                // next.
                e.printStackTrace();
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Throws NullPointerException until some fix exists, hence the canGetLocation check first.
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any provider's newer fix replaces the stored one, whatever its accuracy.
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
