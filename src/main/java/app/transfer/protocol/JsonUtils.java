/*
 * Gson helpers: fromJson2 parses a JSON object into a string-to-string map, and toJson serializes
 * with one shared Gson instance.
 */
package app.transfer.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import app.log.Logger;

public class JsonUtils {
    public static final Gson GSON = new Gson();

    public static Map<String, String> fromJson2(String jsonString) {
        Map<String, String> map = null;
        // A null input skips parsing and returns null. Malformed JSON is only logged as a warning
        // and also yields null, so callers must handle a null map.
        if (jsonString != null) {
            try {
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type,
                // which a plain Map.class would lose.
                Type mType = new TypeToken<Map<String, String>>() {
                }.getType();
                Gson gson = new Gson();
                map = gson.fromJson(jsonString, mType);
            } catch (JsonSyntaxException e) {
                Logger.w("JsonUtils", "fromJson exception :" + e.getMessage());
            }
        }
        return map;
    }

    public static String toJson(Object object) {
        if (object != null) {
            return GSON.toJson(object);
        } else {
            // A null object becomes the literal empty JSON object rather than Gson's "null".
            return "{}";
        }
    }
}
