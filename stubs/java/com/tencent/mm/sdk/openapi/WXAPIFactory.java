/* Stand-in for the WeChat SDK's WXAPIFactory: not the real SDK; its IWXAPI answers whether the
 * WeChat package com.tencent.mm is installed. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return isInstalled(context);
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isInstalled(context);
			}
		};
	}

	private static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
