/*
 * Holds two shared Gson instances and thin wrappers around them. exposeGson writes only fields
 * annotated with @Expose, while gson writes all of them. The wrappers differ in failure handling:
 * toJson maps null to "{}", and fromJson2 returns null on null or malformed input.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import app.log.Logger;

public class JsonUtils {
    public static final Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    public static final Gson gson = new Gson();

    public static String toExposedJson(Object obj){
        return exposeGson.toJson(obj);
    }

    /**
     * Unlike fromJson2, a JsonSyntaxException from malformed input reaches the caller.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson2(Object obj){
        return gson.toJson(obj);
    }

    /** Gson that writes every non-transient field (the default instance). */
    public static final Gson createJson = gson;

    public static String jsonSerializerOnlyExposedFields(Object obj) {
        return toExposedJson(obj);
    }

    /**
     * A null object gives "{}" rather than the "null" that Gson itself would write.
     */
    public static String toJson(Object object) {
        if (object != null) {
            return gson.toJson(object);
        } else {
            return "{}";
        }
    }

    /**
     * Null input and malformed JSON both give null after logging, so callers must check for null
     * before using the map.
     */
    public static Map<String, String> fromJson2(String jsonString) {
        Map<String, String> map = null;
        if (jsonString != null) {
            try {
                Type mType = new TypeToken<Map<String, String>>() {
                }.getType();
                map = gson.fromJson(jsonString, mType);
            } catch (JsonSyntaxException e) {
                Logger.w("JsonUtils", "fromJson exception :" + e.getMessage());
            }
        }
        return map;
    }
}
