package com.uc108.mobile.anti;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Checks for an emulator or an analysis environment.
 */
public class Utilities {

	// QEMU's device files, or the emulator's board names
	public static boolean isQEmuEnvDetected(Context context) {
		return new File("/dev/socket/qemud").exists() || new File("/dev/qemu_pipe").exists()
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	// TaintDroid's class in the runtime, or its analysis app installed
	public static boolean isTaintTrackingDetected(Context context) {
		try {
			Class.forName("dalvik.system.Taint");
			return true;
		} catch (ClassNotFoundException e) {
		}
		try {
			context.getPackageManager().getPackageInfo("org.appanalysis", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
