// Stand-in for Google Play services' FusedLocationProviderApi. There is no GPS: the device's location is
// the setting witness.location = "latitude,longitude" (a system property; default "31.231,121.474", near
// the local server's seeded topics; further fields, which the AMap stand-in reads, are ignored). A request
// delivers that fix once on the main looper, 500 ms later as a first fix takes a moment; like the SDK it
// throws while the client is not connected.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class FusedLocationProviderApi {
    final Set<LocationListener> listeners = new HashSet<LocationListener>();

    /**
     * Unlike the library, this never checks the connection and never returns null: each call
     * builds a new fix from the property, timed now.
     */
    public Location getLastLocation(GoogleApiClient client) {
        String[] parts = System.getProperty("witness.location", "31.231,121.474").split(",");
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        checkConnected(client);
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(getLastLocation(client));
                }
            }
        }, 500);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        listeners.remove(listener);
    }

    private void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
