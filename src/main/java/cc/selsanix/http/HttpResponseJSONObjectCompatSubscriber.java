package cc.selsanix.http;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Hands the data of an API stream on as a JSONObject (status 200), and a failure as its status,
 * the error and the envelope's JSON.
 */
public abstract class HttpResponseJSONObjectCompatSubscriber<T> extends Subscriber<T> {

    public abstract void onSuccess(int code, JSONObject jsonObject);

    public abstract void onFailure(int errorNo, Throwable error, JSONObject jsonObject);

    @Override
    public void onNext(T data) {
        JSONObject json;
        try {
            json = data == null ? new JSONObject() : new JSONObject(data.toString());
        } catch (Exception e) {
            onError(e);
            return;
        }
        onSuccess(200, json);
    }

    @Override
    public void onError(Throwable e) {
        ApiException ex = ApiException.from(e);
        onFailure(ex.getCode(), ex, ex.toJSONObject());
    }

    @Override
    public void onCompleted() {
    }
}
