/* Stand-in for the TCY social SDK's global data: not the real SDK; holds the signed-in user
 * (id 0 and an empty name before sign-in). */
package com.ct108.tcysdk.data;

public class GlobalData {
	private static GlobalData instance;
	private volatile UserBasicInfo userBasicInfo = new UserBasicInfo(0, "");

	public static synchronized GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	public UserBasicInfo getUserBasicInfo() {
		return userBasicInfo;
	}

	public void setUserBasicInfo(UserBasicInfo userBasicInfo) {
		this.userBasicInfo = userBasicInfo;
	}
}
