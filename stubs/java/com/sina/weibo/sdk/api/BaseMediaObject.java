/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the base of the text, image and web page objects a message carries.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
