/*
 * Stand-in for the Youmi ad SDK's AdView (the real SDK can't be had here): an empty strip that
 * shows no ad.
 */
package net.youmi.android;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Context context) {
		super(context);
	}
}
