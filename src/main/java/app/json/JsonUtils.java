package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * Serializes only fields marked with Gson's Expose annotation; unmarked fields are dropped on
     * output.
     */
    public static final Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Default Gson that reads and writes every non-transient field.
     */
    public static final Gson gson = new Gson();

    public static String toExposedJson(Object obj){
        return exposeGson.toJson(obj);
    }

    /**
     * Parses with the default instance, so Expose markings are ignored when reading.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson2(Object obj){
        return gson.toJson(obj);
    }
}
