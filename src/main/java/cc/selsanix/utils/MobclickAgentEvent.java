package cc.selsanix.utils;


public class MobclickAgentEvent {
}
