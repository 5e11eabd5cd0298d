package cc.selsanix.utils;


public class DensityUtil {
}
