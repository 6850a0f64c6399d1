/*
 * Starts the map query for a PositionSearchDialog and stores the returned id in the owner's
 * requestId.
 */
package net.bravilix.witness.ui.dialogs;

import android.text.TextUtils;

class PositionSearchTask implements Runnable{
	final PositionSearchDialog owner;
	final String positionText;
	final String provinceText;
	
	PositionSearchTask(PositionSearchDialog dialog, String position, String province){
		owner = dialog;
		positionText = position;
		provinceText = province;
	}

	@Override
	public void run() {
		// With no address, a name search on the province runs and its first hit is shown;
		// otherwise a range search fills a choice list.
		if (TextUtils.isEmpty(positionText)) {
			// 从地图上搜索结果
			owner.requestId = owner.mapView.queryPointsByName(provinceText, owner);
			owner.fromMap = true;
		} else {
			// 从AlertDialog中选择结果
			owner.requestId = owner.mapView.queryPointsInRange(positionText, "", provinceText, owner);
			owner.fromMap = false;
		}
	}

	
}
