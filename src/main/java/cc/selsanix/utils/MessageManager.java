package cc.selsanix.utils;


public class MessageManager {
}
