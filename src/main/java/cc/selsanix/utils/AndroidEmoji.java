package cc.selsanix.utils;


public class AndroidEmoji {
}
