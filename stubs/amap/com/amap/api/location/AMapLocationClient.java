// Stands in for the AMap location SDK (com.amap.api.location), whose fixes need its vendor's servers and core.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/** Hands the phone's own GPS fixes (android.location.LocationManager) on to the listener, on the main thread. */
public class AMapLocationClient {
    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.once) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(fix));
            }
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

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** Without the location permission no fix comes, as with the SDK. */
    public void startLocation() {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, gps, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            started = false;
        }
    }

    public void stopLocation() {
        manager.removeUpdates(gps);
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
