// Stands in for Google Play services location (a host program that cannot run here), as
// Robolectric shadows named in src/test/resources/robolectric.properties: Play services count as
// available, and the fused location client answers the newest location set on Robolectric's
// LocationManager (ShadowLocationManager.simulateLocation). Only getCurrentLocation, the member the
// app calls, is done; the client's other members throw.
package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

public final class PlayServicesLocation {
    private PlayServicesLocation() {}

    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // This always returns SUCCESS, while the real class reports whether Play services is
            // installed and usable.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return (FusedLocationProviderClient) Proxy.newProxyInstance(
                    FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("getCurrentLocation") && args.length == 2
                                && args[1] instanceof CancellationToken) {
                            // The priority or request in args[0] is ignored. Instead of getting a
                            // fresh fix as Play services does, the task completes at once with the
                            // newest last-known location, or null when none is set.
                            return ((CancellationToken) args[1]).isCancellationRequested()
                                    ? Tasks.forCanceled() : Tasks.forResult(newest(manager));
                        }
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "fused location stand-in";
                        }
                        throw new UnsupportedOperationException("Play services location stand-in: " + method.getName());
                    });
        }

        private static Location newest(LocationManager manager) {
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) best = l;
            }
            return best;
        }
    }
}
