// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is the in-memory map
// (mapmodel.MapModel, a frame that takes all the room it is given) and that holds a GoogleMap on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mapmodel.MapModel;

public class SupportMapFragment extends Fragment {
    GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(new MapModel(inflater.getContext(), null, 0xFFE8E4D8, 0, 0, 2));
        return map.model;
    }

    public GoogleMap getMap() {
        return map;
    }
}
