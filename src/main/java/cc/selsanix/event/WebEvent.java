/*
 * Event carrying one int type, fixed at construction.
 */
package cc.selsanix.event;

public class WebEvent {
    private int type;

    public WebEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
