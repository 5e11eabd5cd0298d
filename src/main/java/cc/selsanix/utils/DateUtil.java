package cc.selsanix.utils;


public class DateUtil {
}
