package cc.selsanix.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {
    /**
     * Reads a JSON array text into a list of clazz, with the app's Gson adapters.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return (List<T>) GsonManager.getInstance().createGson()
                .fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
