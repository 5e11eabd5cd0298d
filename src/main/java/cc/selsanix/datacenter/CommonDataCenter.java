/*
 * Static helpers that read JSON with org.json and map each piece to a model with a Gson from
 * GsonManager. Gson's parse errors are rethrown as JSONException, so callers handle a single
 * checked exception type.
 */
package cc.selsanix.datacenter;

import cc.selsanix.utils.GsonManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns the JSON text of the older request helpers into models.
 */
public class CommonDataCenter {

    public static class Data {

        /**
         * json is a JSON array of objects of the type.
         */
        public static <T> List<T> parseList(String json, Class<T> type) throws JSONException {
            // Input that is not a JSON array throws JSONException here, before anything is parsed.
            JSONArray array = new JSONArray(json);
            Gson gson = GsonManager.getInstance().createGson();
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and parsed on its own, so one malformed
                // element aborts the whole list.
                list.add(parse(gson, array.get(i).toString(), type));
            }
            return list;
        }

        public static <T> T parseObject(String json, Class<T> type) throws JSONException {
            return parse(GsonManager.getInstance().createGson(), json, type);
        }

        private static <T> T parse(Gson gson, String json, Class<T> type) throws JSONException {
            try {
                return gson.fromJson(json, type);
            } catch (JsonParseException e) {
                // Only the message is carried over into the JSONException.
                throw new JSONException(e.getMessage());
            }
        }
    }
}
