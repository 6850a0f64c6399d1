// Stand-in for AMap's AMapLocation: a location fix with the province, city and address it lies in.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province, city, address;

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * Always 0 here, the success code; real fixes can fail with others.
     */
    public int getErrorCode() {
        return 0;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
