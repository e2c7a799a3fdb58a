/*
 * Toggles the reader activity's action bar on each click: it hides the bar while it is showing,
 * and otherwise shows it again.
 */
package com.CalreZa.NovelReader;

import android.view.View;

class ToggleBarListener implements View.OnClickListener {
	final NovelReaderActivity activity;

	ToggleBarListener(final NovelReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {

		if (activity.actionBar.isShowing()) {
			activity.actionBar.hide();
		} else {
			activity.actionBar.show();
		}
	}
}
