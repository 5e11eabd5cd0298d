package cc.selsanix.http;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

/**
 * A failed API call: the business code and message of the envelope, or the HTTP status when the
 * body is not the envelope, or -1 when no answer came.
 */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Turns any error of a Retrofit stream into an ApiException.
     */
    public static ApiException from(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            HttpException he = (HttpException) e;
            String body = null;
            try {
                body = he.response().errorBody().string();
                JSONObject json = new JSONObject(body);
                return new ApiException(json.optInt("code", he.code()), json.optString("message", body));
            } catch (Exception ignore) {
                return new ApiException(he.code(), body != null && body.length() > 0 ? body : he.message());
            }
        }
        return new ApiException(-1, e.getMessage());
    }

    /** The error as the envelope's JSON, for the callers of the compat calls. */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", getMessage());
        } catch (Exception ignore) {
        }
        return json;
    }
}
