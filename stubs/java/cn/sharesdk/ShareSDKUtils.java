/* Stand-in for the ShareSDK share service's ShareSDKUtils: not the real SDK; does nothing. */
package cn.sharesdk;

public class ShareSDKUtils {

	public static void prepare() {
	}
}
