/*
 * Stand-in for the Youmi ad SDK's AdManager (the real SDK can't be had here): it lets the screens
 * run and starts no ads.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appSecret, int interval, boolean testMode) {
	}
}
