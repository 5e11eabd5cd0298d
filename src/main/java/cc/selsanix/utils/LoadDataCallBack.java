package cc.selsanix.utils;


public interface LoadDataCallBack<T> {
}
