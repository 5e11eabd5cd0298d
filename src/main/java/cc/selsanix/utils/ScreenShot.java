package cc.selsanix.utils;


public class ScreenShot {
}
