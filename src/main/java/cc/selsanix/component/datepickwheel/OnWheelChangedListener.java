package cc.selsanix.component.datepickwheel;


public interface OnWheelChangedListener {
}
