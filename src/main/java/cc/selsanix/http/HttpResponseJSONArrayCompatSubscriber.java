package cc.selsanix.http;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Hands the items of a list page on as a JSONArray (status 200, with its JSON text), and a
 * failure as its status, the error and the envelope's JSON.
 */
public abstract class HttpResponseJSONArrayCompatSubscriber<T> extends Subscriber<T> {

    public abstract void onSuccess(int code, String result, JSONArray jsonArray);

    public abstract void onFailure(int errorNo, Throwable error, JSONObject jsonObject);

    @Override
    public void onNext(T data) {
        String text = "[]";
        JSONArray array;
        try {
            if (data instanceof ListResultCompat) {
                if (((ListResultCompat) data).getResp_data() != null) {
                    text = ((ListResultCompat) data).getResp_data().toString();
                }
            } else if (data != null) {
                text = data.toString();
            }
            array = new JSONArray(text);
        } catch (Exception e) {
            onError(e);
            return;
        }
        onSuccess(200, text, array);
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
