// Stands in for the AMap location SDK (com.amap.api.location), whose fixes need its vendor's servers and core.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    long interval = 2000;
    boolean once;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Fixes come from the phone's GPS in every mode here. */
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
        this.once = once;
    }

    /** The first GPS fix is the latest one here. */
    public void setOnceLocationLatest(boolean latest) {
    }
}
