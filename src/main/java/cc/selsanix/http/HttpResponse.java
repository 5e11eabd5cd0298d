package cc.selsanix.http;

/**
 * The envelope of every API answer: code 0 is success, data holds the result, extra optional
 * side information.
 */
public class HttpResponse<T> {
    private int code;
    private String message;
    private T data;
    private HttpResponseExtra extra;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public HttpResponseExtra getExtra() {
        return extra;
    }
}
