package cc.selsanix.utils;


public class FileReadUtil {
}
