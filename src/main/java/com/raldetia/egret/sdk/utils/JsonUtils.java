package com.raldetia.egret.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * The bean's public fields take the same-named keys; null when the JSON does not fit the bean.
     */
    public static <T> T fromJson(JSONObject json, Class<T> beanClass) {
        try {
            return gson.fromJson(json.toString(), beanClass);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
