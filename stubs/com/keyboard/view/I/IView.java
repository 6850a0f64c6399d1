// Stands in for the emoticon keyboard library's page listener (com.keyboard.view.I.IView), which no
// registry serves.
package com.keyboard.view.I;

import com.keyboard.bean.EmoticonBean;

public interface IView {
	void onItemClick(EmoticonBean bean);

	void onItemDisplay(EmoticonBean bean);

	void onPageChangeTo(int position);
}
