// Stand-in for Google Play services maps' UiSettings: the map's gesture and button switches, which change nothing
// (mapmodel.MapModel.Settings).
package com.google.android.gms.maps;

import mapmodel.MapModel;

public class UiSettings extends MapModel.Settings {
}
