/*
 * Wraps one shared loopj AsyncHttpClient in static helpers. Each helper first fetches the client
 * through client(), which attaches the language-code header, and then passes the URL, params or
 * entity and the handler on unchanged.
 */
package cc.selsanix.net.http.client;

import android.content.Context;

import cc.selsanix.http.NetworkManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * The loopj client of the older screens: full URLs (the callers add access_token themselves), raw
 * bodies for their handlers, and the language-code header.
 */
public class HttpClient {
    /**
     * One client instance is shared by every request, so headers set on it apply to all later
     * calls too.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The header is read again on every request, so a language change takes effect with the next
     * call. When the header value is null, this call adds nothing.
     */
    protected static AsyncHttpClient client() {
        String language = NetworkManager.getInstance().getLanguageCodeHeader();
        if (language != null) {
            client.addHeader("language-code", language);
        }
        return client;
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client().get(url, params, handler);
    }

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client().get(context, url, params, handler);
    }

    /**
     * Same request as get(Context, ...) under a second name.
     */
    public static void getWithContext(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client().get(context, url, params, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client().post(url, params, handler);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client().post(context, url, params, handler);
    }

    /**
     * Posts a body, such as JSON, with its content type.
     */
    public static void sendEntity(Context context, String url, HttpEntity entity, String contentType,
                                  ResponseHandlerInterface handler) {
        // The entity goes out as the request body with the given content type, instead of as form
        // params.
        client().post(context, url, entity, contentType, handler);
    }
}
