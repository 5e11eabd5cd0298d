package cc.selsanix.utils;


public class IntimacyUtil {
}
