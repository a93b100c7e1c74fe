package gank.com.andriodgamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Shared Gson. Empty or null text gives null, not an empty object or list.
 */
public class GsonUtil {
    private static GsonUtil mInstance;
    private final Gson gson = new Gson();

    public static synchronized GsonUtil getInstance() {
        if (mInstance == null) {
            mInstance = new GsonUtil();
        }
        return mInstance;
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public <T> T parserGsonToObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /** The list is an ArrayList, so callers may remove from it. */
    public <T> List<T> parseString2List(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
