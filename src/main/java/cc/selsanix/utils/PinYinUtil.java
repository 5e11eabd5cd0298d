package cc.selsanix.utils;


public class PinYinUtil {
}
