/*
 * Stand-in for the WeChat open SDK (not served by any registry). WeChat counts as installed when the
 * device has its package (com.tencent.mm); a request handed to it is printed and kept in `sent`, and
 * sendReq answers true as WeChat takes it (WeChat's own reply would come to an entry activity, which the
 * app has none of).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
	/** The requests WeChat was handed, oldest first. */
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || !isWXAppInstalled()) {
					return false;
				}
				System.out.println("[WeChat stand-in] " + registered + " handed " + req);
				sent.add(req);
				return true;
			}
		};
	}
}
