package cc.selsanix.utils;


public class FileManager {
}
