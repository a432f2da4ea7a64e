/*
 * Shares a web page to WeChat through the shared IWXAPI from BeautyApplication. The URL, title and
 * description go into a WXMediaMessage, which is sent with a SendMessageToWX request.
 */
package com.lz.beauty.compare.shop.support.utils;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 分享网页到微信
 */
public class WXShare {
	/**
	 * @param flag 0分享给微信好友，1分享到朋友圈
	 * @param imageUrl 缩略图地址(微信缩略图须为本地数据，未下载时不带缩略图)
	 */
	public static void wechatShare(int flag, String webUrl, String title, String description, String imageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 sends to a chat session; any other flag posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		BeautyApplication.getIWXAPI().sendReq(req);
	}
}
