/*
 * Declares no members; all it holds comes from BaseMode.
 */
package cc.selsanix.datacenter.model;

public class HotFix extends BaseMode {
}
