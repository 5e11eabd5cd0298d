package cc.selsanix.http;

import com.google.gson.JsonArray;

/**
 * A list page kept as raw JSON for the callers that parse JSONArray themselves.
 */
public class ListResultCompat {
    private JsonArray resp_data;
    private String next_page;

    public JsonArray getResp_data() {
        return resp_data;
    }

    public String getNext_page() {
        return next_page;
    }
}
