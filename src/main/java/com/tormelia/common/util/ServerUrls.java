/*
 * Mutable base addresses that ApiUrls prefixes to endpoint paths.
 */
package com.tormelia.common.util;

public class ServerUrls {
	public static String apiBaseUrl = "http://app.sampleapp.example/mobile/";
	public static String imageBaseUrl = "http://app.sampleapp.example/img/";
}
