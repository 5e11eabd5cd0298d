package cc.selsanix.utils;


public class ToolsUtils {
}
