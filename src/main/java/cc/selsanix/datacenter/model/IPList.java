/*
 * Declares no members; anything it carries is inherited from BaseMode.
 */
package cc.selsanix.datacenter.model;

public class IPList extends BaseMode {
}
