/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk is not served by any registry).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * No abstract methods here, unlike the WeChat SDK's BaseReq, which each request type must
 * implement.
 */
public abstract class BaseReq {
	public String transaction;
}
