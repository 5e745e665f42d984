/* Stand-in for the Umeng analytics SDK's AnalyticsConfig: not the real SDK; logs its call. */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

	public static void setChannel(String channel) {
		// This only logs, unlike Umeng's AnalyticsConfig, which sets the channel its statistics
		// report.
		Log.i("AnalyticsConfig", "setChannel " + channel);
	}
}
