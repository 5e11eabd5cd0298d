package cc.selsanix.utils;


public class JsonUtils {
}
