/*
 * Passes each value through unchanged after the subclass's processData acts on it, for use as an
 * RxJava map step.
 */
package cc.selsanix.database;

import rx.functions.Func1;

public abstract class DataProcessFunc<T> implements Func1<T,T> {

	@Override
	public T call(T args) {
		processData(args);
		return args;
	}
	
	public abstract void processData(T args);
	
}
