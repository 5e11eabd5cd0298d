package cc.selsanix.utils;


public class OnLineConfigUtil {
}
