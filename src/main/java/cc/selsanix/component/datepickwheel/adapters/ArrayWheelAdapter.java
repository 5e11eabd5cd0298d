package cc.selsanix.component.datepickwheel.adapters;


public class ArrayWheelAdapter<T> {
}
