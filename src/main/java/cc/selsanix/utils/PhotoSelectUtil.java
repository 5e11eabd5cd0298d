package cc.selsanix.utils;


public class PhotoSelectUtil {
}
