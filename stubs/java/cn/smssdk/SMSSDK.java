/*
 * Stand-in for the SMS verification SDK's country list (cn.smssdk, not served by any registry).
 * The supported countries come from the small data file shipped beside this class (countries.txt:
 * one "LETTER NAME CODE" a line); each country is {name, code}. getSupportedCountries answers on a
 * worker thread through the registered handlers, as the SDK's network request would.
 */
package cn.smssdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static TreeMap<Character, ArrayList<String[]>> grouped;

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getSupportedCountries() {
        new Thread(() -> {
            Object data;
            int result;
            try {
                ArrayList<String[]> all = new ArrayList<>();
                for (ArrayList<String[]> group : load().values()) all.addAll(group);
                data = all;
                result = RESULT_COMPLETE;
            } catch (Exception e) {
                data = e;
                result = RESULT_ERROR;
            }
            for (EventHandler h : handlers) h.afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, result, data);
        }, "smssdk").start();
    }

    /** The countries grouped by the first letter of their name's spelling, letters in order. */
    public static HashMap<Character, ArrayList<String[]>> getGroupedCountryList() {
        try {
            return new LinkedHashMap<>(load());
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }
    }

    private static synchronized TreeMap<Character, ArrayList<String[]>> load() throws Exception {
        if (grouped == null) {
            TreeMap<Character, ArrayList<String[]>> map = new TreeMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    SMSSDK.class.getResourceAsStream("countries.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] w = line.trim().split("\\s+");
                    if (w.length == 3) map.computeIfAbsent(w[0].charAt(0), k -> new ArrayList<>()).add(new String[]{w[1], w[2]});
                }
            }
            grouped = map;
        }
        return grouped;
    }
}
