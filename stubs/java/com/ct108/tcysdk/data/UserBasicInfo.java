/* Stand-in for the TCY social SDK's user record: not the real SDK. */
package com.ct108.tcysdk.data;

public class UserBasicInfo {
	private int userID;
	private String userName;

	public UserBasicInfo(int userID, String userName) {
		this.userID = userID;
		this.userName = userName;
	}

	public int getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}
}
