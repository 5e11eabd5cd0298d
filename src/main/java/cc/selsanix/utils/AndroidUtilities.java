package cc.selsanix.utils;


public class AndroidUtilities {
}
