/*
 * Listener that receives an int event code together with a string payload.
 */
package com.lz.beauty.compare.shop.support.http.utils;

public interface HttpListener {

	/**
	 * Interface fields are implicitly public static final, so this base is visible without the
	 * modifier; adding 1 through 5 gives the event codes 257 to 261.
	 */
	final int EVENT_BASE = 256;
	public final int EVENT_NOT_NETWORD = EVENT_BASE + 1;
	public final int EVENT_NETWORD_EEEOR = EVENT_BASE + 2;
	public final int EVENT_GET_DATA_EEEOR = EVENT_BASE + 3;
	public final int EVENT_GET_DATA_SUCCESS = EVENT_BASE + 4;
	public final int EVENT_CLOSE_SOCKET = EVENT_BASE + 5;

	public void action(int actionCode, String object);
}
