package com.tormelia.account.register;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 国家名搜索: a name matches when it contains the keywords, or when its full spelling or its
 * initials (from pinyinMap, read from raw smssdk_pydb: character to spelling) start with them.
 */
public class SearchEngine {
    static HashMap<String, Object> pinyinMap;
    private ArrayList<String> index = new ArrayList<String>();

    public void setIndex(ArrayList<String> names) {
        index = names;
    }

    public ArrayList<String> match(String keywords) {
        String key = keywords == null ? "" : keywords.trim().toLowerCase();
        ArrayList<String> found = new ArrayList<String>();
        for (String name : index) {
            if (key.length() == 0 || name.contains(key)) {
                found.add(name);
                continue;
            }
            StringBuilder full = new StringBuilder(), initials = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                Object spell = pinyinMap == null ? null : pinyinMap.get(name.substring(i, i + 1));
                String s = spell == null ? name.substring(i, i + 1).toLowerCase() : spell.toString();
                full.append(s);
                initials.append(s.charAt(0));
            }
            if (full.toString().startsWith(key) || initials.toString().startsWith(key)) {
                found.add(name);
            }
        }
        return found;
    }
}
