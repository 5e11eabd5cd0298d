/*
 * Carries one result string; setResult returns this, so calls can be chained.
 */
package cc.selsanix.datacenter.model;

public class EventBusResult {
    private String result;

    public String getResult() {
        return result;
    }

    public EventBusResult setResult(String result) {
        this.result = result;
        return this;
    }
}
