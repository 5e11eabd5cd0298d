package cc.selsanix.utils;


public class UserUtil {
}
