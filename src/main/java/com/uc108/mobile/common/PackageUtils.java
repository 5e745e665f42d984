package com.uc108.mobile.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the channel settings from the application's meta-data in the manifest.
 */
public class PackageUtils {

	public static String getUmengChannel(Context context) {
		return getMetaData(context, "UMENG_CHANNEL", "");
	}

	public static String getTcyChannel(Context context) {
		return getMetaData(context, "TCY_CHANNEL", "");
	}

	public static String getTcyRecommender(Context context) {
		return getMetaData(context, "TCY_RECOMMENDER", "0");
	}

	public static String getTcyUpdateType(Context context) {
		return getMetaData(context, "TCY_UPDATE_TYPE", "0");
	}

	// numeric values are stored as Integer, so they are turned into text here
	private static String getMetaData(Context context, String name, String defaultValue) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.get(name) != null) {
				return String.valueOf(metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
}
