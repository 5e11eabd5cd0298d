package cc.selsanix.utils;


public class MyTypeFaceSpan {
}
