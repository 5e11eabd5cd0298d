package cc.selsanix.utils;


public class ProfileManager {
}
