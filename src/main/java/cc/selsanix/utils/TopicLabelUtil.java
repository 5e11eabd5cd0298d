package cc.selsanix.utils;


public class TopicLabelUtil {
}
