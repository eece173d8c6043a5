/*
 * Converts a list of longs to JSON array text and parses such text back into a list.
 */
package com.zaltebex.drawstory.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class JSONUtils {

    /**
     * Parses a JSON array of numbers such as "[1,2]". An empty or malformed string gives an empty
     * list.
     */
    public static List<Long> longArrayListFromJSONString(String jsonString) {
        List<Long> list = new ArrayList<>();
        if (jsonString == null || jsonString.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An element that fails partway leaves a partial list, so it is emptied to keep the
            // all-or-nothing result: "[1,\"a\"]" adds 1, then getLong throws and the list ends
            // empty.
            list.clear();
        }
        return list;
    }

    public static String longListToJSONString(List<Long> list) {
        // The output reads back with longArrayListFromJSONString: the list [1, 2] becomes "[1,2]".
        return new JSONArray(list).toString();
    }
}
