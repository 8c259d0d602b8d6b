/*
 * Builds the share page link from a type and an id: type 3 and id "42" end it with ?type=3&id=42.
 * The id is appended without encoding.
 */
package com.tormelia.share;

/**
 * 分享的网页地址
 */
public class ShareUrls {

    public static String buildShareUrl(int shareType, String id) {

        StringBuilder sb = new StringBuilder();
        sb.append("http://share.example/share.action");
        sb.append("?type=").append(shareType);
        sb.append("&id=").append(id);

        return sb.toString();
    }


}
