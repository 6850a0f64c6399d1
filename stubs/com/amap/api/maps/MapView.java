// Stand-in for AMap's MapView: the in-memory map (mapmodel.MapModel, a frame that takes all the room it is
// given) with an AMap on it; the lifecycle calls do nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import mapmodel.MapModel;

public class MapView extends MapModel {
    final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFFF2EFE9, 39.90923, 116.397428, 10);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
