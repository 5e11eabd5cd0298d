package cc.selsanix.utils;


public class SoftInputUtil {
}
