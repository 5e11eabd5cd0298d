package cc.selsanix.utils;


public class FileUtils {
}
