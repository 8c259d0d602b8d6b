/*
 * Holds the fixed tag catalogue and scope names as static arrays aligned by index, and builds from
 * them the tag maps (name, rid, desc). shuffledTags returns those tags in random order with "附近"
 * kept first. getPickDrawableIds resolves the picked-state icons by resource name, and
 * findScopeIndex maps a scope name to a 1-based position.
 */
package com.tormelia.nearby.remd;

import android.content.Context;

import com.tormelia.common.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TagData {
    public static String[] names = {"附近", "每日一心情", "美食诱惑", "边游边记", "我是摄影师", "我想聊聊天", "身边事", "自拍是一种病", "找朋友", "每日搭", "求助"};
    public static String[] descs = {"附近", "记录每一天的喜怒哀乐~", "吃货大联盟，美食齐分享", "世界那么大，晒下你去过哪？", "生活百态，让镜头代你诉说", "没事做，就来聊天", "我身边的城市大小事", "原谅我一生不羁放纵爱自拍~", "找一个可以一直聊到老的朋友~", "自给自足新鲜感，每天都是不一样的自己", "谁能帮帮我？"};
    /**
     * Drawable base names, one for each entry of names and descs at the same index.
     */
    private static String[] rids = {"tag_fj", "tag_mryxq", "tag_ms", "tag_mj", "tag_sy", "tag_lt", "tag_sbs", "tag_zp", "tag_zy", "tag_mrd", "tag_qz"};
    public static String[] scopes = {"附近", "去周边", "去国内", "去国外"};
    /**
     * Filled lazily by initTagList and emptied again by each shuffledTags call.
     */
    public static List<Map<String, Object>> tagList;

    private static void initTagList() {
        tagList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> t = new HashMap<>();
            t.put("name", names[i]);
            t.put("rid", rids[i]);
            t.put("desc", descs[i]);
            tagList.add(t);
        }
    }

    /**
     * 动态生成和标签种类对应的选择图片id
     */
    public static int[] getPickDrawableIds(Context con) {
        // Ten ids in names order starting from index 1, leaving out the first tag, so icons[0]
        // belongs to names[1]; a missing drawable yields 0.
        int[] icons = new int[]{
                con.getResources().getIdentifier("tag_mryxq_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_ms_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_mj_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_sy_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_lt_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_sbs_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_zp_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_zy_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_mrd_pick", "drawable", con.getPackageName()),
                con.getResources().getIdentifier("tag_qz_pick", "drawable", con.getPackageName())
        };
        return icons;
    }

    public static Integer findScopeIndex(String val) {
        // The result is 1-based: "去周边" gives 2, and a name that is not listed gives -1.
        Integer index = -1;
        for (int i = 0; i < scopes.length; i++) {
            if (scopes[i].equals(val)) {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    public static List<Map<String, Object>> shuffledTags() {
        if (tagList == null || tagList.size() == 0) {
            AppLog.debug("randomTags", "size==0");
            initTagList();
        }
        List<Map<String, Object>> shuffled = new ArrayList<Map<String, Object>>(tagList.size());

        // The first tag is taken out before shuffling so it stays at the head of the result.
        if ("附近".equals(tagList.get(0).get("name"))) {
            Map<String, Object> first = tagList.remove(0);
            shuffled.add(first);
        }
        // Each pass removes a random remaining tag, so tagList ends empty and the next call
        // rebuilds it. With 11 tags, the first stays put and the other 10 come out in random
        // order.
        do {
            Random random = new Random();
            int idx = Math.abs(random.nextInt(tagList.size()));
            Map<String, Object> end = tagList.remove(idx);
            shuffled.add(end);
        } while (tagList.size() > 0);
        return shuffled;
    }
}
