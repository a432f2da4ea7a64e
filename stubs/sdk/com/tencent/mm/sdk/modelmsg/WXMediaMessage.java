/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk is not served by any registry).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/**
	 * Only a web page object fits here in this stub; the WeChat SDK's message takes any of its
	 * media objects.
	 */
	public WXWebpageObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
