/*
 * Receives either a result of type T or a failure message.
 */
package cc.selsanix.datacenter;

public interface Callback<T> {
    void success(T t);

    void failure(String message);
}
