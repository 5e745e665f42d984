/* Stand-in for the TCY social SDK's entry point: not the real SDK. init keeps the host activity for
 * the SDK's dialogs and sets up ImageLoader; login is the sign-in stand-in. */
package com.ct108.tcysdk;

import android.app.Activity;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.UserBasicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Tcysdk {
	private static Tcysdk instance;
	private Activity activity;

	public static synchronized Tcysdk getInstance() {
		if (instance == null) {
			instance = new Tcysdk();
		}
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		}
	}

	public Activity getActivity() {
		return activity;
	}

	/** Signs the user in: the user goes into GlobalData and the listeners hear code 1. */
	public void login(int userId, String userName) {
		GlobalData.getInstance().setUserBasicInfo(new UserBasicInfo(userId, userName));
		TcysdkListenerWrapper.getInstance().onCallback(1, "login", null);
	}

	/** Signs the same user in again. */
	public void retrySnsLogin() {
		TcysdkListenerWrapper.getInstance().onCallback(1, "login", null);
	}
}
