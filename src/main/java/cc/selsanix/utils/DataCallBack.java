package cc.selsanix.utils;


public interface DataCallBack<T> {
}
