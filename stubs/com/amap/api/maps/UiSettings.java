// Stand-in for AMap's UiSettings: the map's gesture and button switches, which change nothing
// (mapmodel.MapModel.Settings).
package com.amap.api.maps;

import mapmodel.MapModel;

public class UiSettings extends MapModel.Settings {
}
