package com.ct108.socialGameChatSdk;

import com.ct108.tcysdk.Tcysdk;

/**
 * Chat settings that the game sets. Until set, answers are not filtered, sending is allowed and
 * the system user name is the string resource, read through the activity that Tcysdk keeps.
 */
public class ConfigHelper {
	private static ConfigHelper instance = new ConfigHelper();
	private boolean needFilterAnswer = false;
	private boolean canSendMsg = true;
	private String systemUserName;

	public static ConfigHelper getInstance() {
		return instance;
	}

	public boolean isNeedFilterAnswer() {
		return needFilterAnswer;
	}

	public void setNeedFilterAnswer(boolean needFilterAnswer) {
		this.needFilterAnswer = needFilterAnswer;
	}

	public boolean isCanSendMsg() {
		return canSendMsg;
	}

	public void setCanSendMsg(boolean canSendMsg) {
		this.canSendMsg = canSendMsg;
	}

	public String getSystemUserName() {
		if (systemUserName == null) {
			return Tcysdk.getInstance().getActivity().getString(R.string.sgcsdk_system_user_name);
		}
		return systemUserName;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}
}
