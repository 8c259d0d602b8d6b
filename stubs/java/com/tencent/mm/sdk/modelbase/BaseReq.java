/*
 * Stand-in for the WeChat open SDK (not served by any registry): the base of the requests handed to
 * IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
