/*
 * Stand-in for the StartApp ad SDK, which is not served here: it shows no ads and only takes the
 * calls MainActivity makes, so the menu runs without the ad service.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onBackPressed() {
	}
}
