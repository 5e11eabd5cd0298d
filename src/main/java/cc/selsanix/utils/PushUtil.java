package cc.selsanix.utils;


public class PushUtil {
}
