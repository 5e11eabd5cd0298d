package cc.selsanix.utils;


public class ToastUtil {
}
