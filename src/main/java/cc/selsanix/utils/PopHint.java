package cc.selsanix.utils;


public class PopHint {
}
