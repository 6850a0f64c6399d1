// Stand-in for AMap's AMapLocationClientOption (the interval between location fixes; there is one fix:
// it changes nothing).
package com.amap.api.location;

public class AMapLocationClientOption {
    public AMapLocationClientOption setInterval(long millis) {
        return this;
    }
}
