package com.iap.common.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public abstract class JsonArrayUtils {

    /**
     * The strings of a JSON array; an unreadable text gives an empty list.
     */
    public static ArrayList toList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException ignored) {
            //忽略
        }
        return list;
    }
}
