// Stand-in for AMap's AMapLocationClientOption (the interval between location fixes).
package com.amap.api.location;

public class AMapLocationClientOption {
    long interval = 2000;

    public AMapLocationClientOption setInterval(long millis) {
        interval = millis;
        return this;
    }
}
