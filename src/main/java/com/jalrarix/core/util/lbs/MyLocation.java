package com.jalrarix.core.util.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Gets the device's position from the platform LocationManager. Blocks, so call it on a
 * background thread.
 */
public class MyLocation {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Context context;
    private final LocationManager locationManager;

    public MyLocation(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known fix of the GPS, else of the network provider; without one, waits up to
     * timeoutSeconds for a new fix. With withAddress, the extras hold "addr" and "city" (empty
     * when the address is not known). Null when no provider is enabled or no fix came.
     */
    public Location getLocation(int timeoutSeconds, boolean withAddress) {
        List<String> providers = new ArrayList<String>();
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            return null;
        }
        Location location = null;
        for (String provider : providers) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }
        if (location == null) {
            location = waitForFix(providers, timeoutSeconds);
        }
        if (location == null) {
            return null;
        }
        // A copy, so the extras written below stay out of the provider's own object.
        location = new Location(location);
        if (withAddress) {
            putAddress(location);
        }
        return location;
    }

    private Location waitForFix(List<String> providers, int timeoutSeconds) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Location> result = new AtomicReference<Location>();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                result.compareAndSet(null, location);
                latch.countDown();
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
        };
        HandlerThread thread = new HandlerThread("MyLocation");
        thread.start();
        try {
            for (String provider : providers) {
                locationManager.requestSingleUpdate(provider, listener, thread.getLooper());
            }
            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            locationManager.removeUpdates(listener);
            thread.quit();
        }
        return result.get();
    }

    private void putAddress(Location location) {
        String addr = "";
        String city = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder lines = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        lines.append(address.getAddressLine(i));
                    }
                    addr = lines.toString();
                    city = address.getLocality() != null ? address.getLocality() : "";
                }
            } catch (IOException e) {
                // The address stays empty when the geocoder service cannot answer.
            }
        }
        Bundle extras = location.getExtras() != null ? location.getExtras() : new Bundle();
        extras.putString("addr", addr);
        extras.putString("city", city);
        location.setExtras(extras);
    }
}
