package cc.selsanix.utils;


public class CheckPermissionUtil {
}
