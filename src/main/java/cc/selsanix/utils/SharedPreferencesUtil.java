package cc.selsanix.utils;


public class SharedPreferencesUtil {
}
