/*
 * Thin wrappers over one shared Gson instance for converting objects to JSON and back.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String bean2Json(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * type must describe the full list, such as one from a TypeToken. Otherwise the elements are
     * not built as the intended class.
     */
    public static <T> List<T> parseJsonToList(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
