/*
 * Callback pair that receives either a result of type T or an error message.
 */
package cc.selsanix.database;

public interface DatabaseCallBack<T> {

	void onSuccess(T re);
	
	void onError(String error);
}
