/*
 * Offers loopj requests under the names the newer presenters use, on top of the inherited
 * HttpClient statics. request forwards to get, postJson forwards to sendEntity, and putJson calls
 * put on the shared client directly.
 */
package cc.selsanix.http.utility;

import android.content.Context;

import cc.selsanix.net.http.client.HttpClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * The loopj client with the request names of the newer presenters.
 */
public class HttpRequestHelper extends HttpClient {

    public static void request(String url, RequestParams params, ResponseHandlerInterface handler) {
        get(url, params, handler);
    }

    public static void postJson(Context context, String url, HttpEntity entity, String contentType,
                                ResponseHandlerInterface handler) {
        sendEntity(context, url, entity, contentType, handler);
    }

    public static void putJson(Context context, String url, HttpEntity entity, String contentType,
                               ResponseHandlerInterface handler) {
        // Entity and content type pass through unchanged, so the caller sets both the JSON
        // encoding and the header.
        client().put(context, url, entity, contentType, handler);
    }
}
