package com.uc108.mobile.common;

/**
 * Version of the app as read from its version name "MajorVer.MinorVer.BuildNO".
 */
public class VersionInfo {
	public int BuildNO;
	public int MajorVer;
	public int MinorVer;
}
