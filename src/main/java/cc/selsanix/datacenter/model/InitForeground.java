/*
 * Declares no members; it adds nothing to BaseMode.
 */
package cc.selsanix.datacenter.model;

public class InitForeground extends BaseMode {
}
