/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the answer to a share sent with auth info: a(Bundle) on success, a(exception) on failure, a() on cancel.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
	void a(Bundle values);

	void a(com.sina.weibo.sdk.c.c exception);

	void a();
}
