package cc.selsanix.utils;


public class StringUtil {
}
