/*
 * Declares no members; everything it has comes from BaseMode.
 */
package cc.selsanix.datacenter.model;

public class AttentionEventBusResult extends BaseMode {
}
