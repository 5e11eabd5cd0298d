package cc.selsanix.utils;


public class AlibabaInitCallback {
}
