/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk is not served by any registry).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
