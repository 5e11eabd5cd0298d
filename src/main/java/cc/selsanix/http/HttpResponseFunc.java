package cc.selsanix.http;

import rx.functions.Func1;

/**
 * Unwraps the envelope to its data; a non-zero code becomes an ApiException.
 */
public class HttpResponseFunc<T> implements Func1<HttpResponse<T>, T> {
    @Override
    public T call(HttpResponse<T> response) {
        if (response.getCode() != 0) {
            throw new ApiException(response.getCode(), response.getMessage());
        }
        return response.getData();
    }
}
