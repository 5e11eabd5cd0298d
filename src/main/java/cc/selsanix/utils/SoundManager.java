package cc.selsanix.utils;


public class SoundManager {
}
