package cc.selsanix.component.tourguide;


public class Overlay {
}
