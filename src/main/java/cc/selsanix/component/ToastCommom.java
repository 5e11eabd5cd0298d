package cc.selsanix.component;


public class ToastCommom {
}
