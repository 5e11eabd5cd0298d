/*
 * Carries one settable user id string.
 */
package cc.selsanix.datacenter.model;

public class PayCourseEventBusResult extends BaseMode {
    private String userId;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }
}
