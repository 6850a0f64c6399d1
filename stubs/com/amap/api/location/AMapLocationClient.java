// Stand-in for AMap's AMapLocationClient. There is no GPS or network location: the device's location is
// the setting witness.location = "latitude,longitude[,province,city]" (a system property; default
// "31.231,121.474,上海,黄浦", near the local server's seeded topics). startLocation() delivers that fix
// once on the main looper, 500 ms later as a first fix takes a moment.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    AMapLocationListener listener;
    boolean started;

    /**
     * The context is ignored here.
     */
    public AMapLocationClient(Context context) {
    }

    /**
     * Ignored: the real client takes its interval and mode from the option.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(getLastKnownLocation());
                }
            }
        }, 500);
    }

    /**
     * Never null here, unlike the real client, which gives null before any fix.
     */
    public AMapLocation getLastKnownLocation() {
        String[] parts = System.getProperty("witness.location", "31.231,121.474,上海,黄浦").split(",");
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setTime(System.currentTimeMillis());
        location.province = parts.length > 2 ? parts[2].trim() : "";
        location.city = parts.length > 3 ? parts[3].trim() : "";
        location.address = location.province + location.city;
        return location;
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
    }
}
