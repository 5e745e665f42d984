/* Stand-in for the WeChat SDK's IWXAPI: not the real SDK; only the installed checks. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
