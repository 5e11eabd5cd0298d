package cc.selsanix.http;

import rx.Subscriber;

/**
 * Hands the data of an API stream on as JSON text, and a failure as its status and the
 * envelope's JSON text (with "message").
 */
public abstract class HttpResponseTextCompatSubscriber<T> extends Subscriber<T> {

    public abstract void onSuccess(String content);

    public abstract void onFailure(int errorNo, String strMsg);

    @Override
    public void onNext(T data) {
        onSuccess(data == null ? "" : data.toString());
    }

    @Override
    public void onError(Throwable e) {
        ApiException ex = ApiException.from(e);
        onFailure(ex.getCode(), ex.toJSONObject().toString());
    }

    @Override
    public void onCompleted() {
    }
}
