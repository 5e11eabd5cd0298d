/*
 * Mutable bean that bundles what describes one request made with the loopj async HTTP client. It
 * holds the request kind, HTTP method, form params or a raw entity with its content type, the
 * target URL, and the response handler that receives the result. It has no logic of its own. Each
 * field is set and read through plain accessors, and toString joins all of them into one line.
 */
package cc.selsanix.datacenter.model;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;

public class HttpCrash {
    /**
     * String tags for the request kind; reqType is a free String and nothing in this class checks
     * it against them.
     */
    public static final String JSON = "json";
    public static final String HTTP = "http";

    private String reqType;
    private String httpMethod;
    private RequestParams params;
    private AsyncHttpResponseHandler asyncHttpResponseHandler;
    private HttpEntity entity;
    private String contentType;
    private String url;


    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public AsyncHttpResponseHandler getAsyncHttpResponseHandler() {
        return asyncHttpResponseHandler;
    }

    public void setAsyncHttpResponseHandler(
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        this.asyncHttpResponseHandler = asyncHttpResponseHandler;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Null fields print as null; params, handler and entity print through their own toString.
        return "HttpCrash{" +
                "reqType='" + reqType + '\'' +
                ", httpMethod='" + httpMethod + '\'' +
                ", params=" + params +
                ", asyncHttpResponseHandler=" + asyncHttpResponseHandler +
                ", entity=" + entity +
                ", contentType='" + contentType + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
