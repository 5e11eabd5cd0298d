package cc.selsanix.utils;


public class Bimp {
}
