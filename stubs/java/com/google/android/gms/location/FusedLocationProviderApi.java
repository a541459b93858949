// Stand-in for the Play services interface of the same name: fused location over the platform GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest of the providers' last known locations, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            // A missing permission or provider is swallowed, so this gives null, while Play
            // services throws a SecurityException without location permission.
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (RuntimeException e) {
                // no permission or no such provider
            }
        }
        return best;
    }

    /** Fixes arrive on the main looper until removed or until the client disconnects. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final LocationManager lm = manager(client);
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    lm.removeUpdates(this);
                    synchronized (relays) {
                        if (relays.get(listener) == this) relays.remove(listener);
                    }
                }
            }
        };
        synchronized (relays) {
            relays.put(listener, relay);
        }
        // The platform providers are asked for the shorter of the two intervals, with no minimum
        // distance. For example, interval 60000 and fastest 10000 request a fix every 10000 ms.
        long minTime = request.fastestInterval >= 0 ? Math.min(request.interval, request.fastestInterval) : request.interval;
        for (String provider : PROVIDERS) {
            try {
                lm.requestLocationUpdates(provider, minTime, 0f, relay, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no permission or no such provider
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay;
        synchronized (relays) {
            relay = relays.remove(listener);
        }
        if (relay != null) manager(client).removeUpdates(relay);
    }
}
