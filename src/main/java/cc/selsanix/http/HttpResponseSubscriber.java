package cc.selsanix.http;

import android.text.TextUtils;
import android.widget.Toast;

import cc.selsanix.app.SelsaNixApp;

import rx.Subscriber;

/**
 * Subscriber of an unwrapped API stream: onSuccess gets the data, onFailure an ApiException (by
 * default shown as a toast unless isShowToast returns false).
 */
public abstract class HttpResponseSubscriber<T> extends Subscriber<T> {

    public abstract void onSuccess(T data);

    public void onFailure(ApiException e) {
        if (isShowToast() && !TextUtils.isEmpty(e.getMessage()) && SelsaNixApp.context != null) {
            Toast.makeText(SelsaNixApp.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    protected boolean isShowToast() {
        return true;
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(ApiException.from(e));
    }

    @Override
    public void onCompleted() {
    }
}
