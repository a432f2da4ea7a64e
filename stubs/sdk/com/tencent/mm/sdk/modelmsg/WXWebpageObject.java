/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk is not served by any registry).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
