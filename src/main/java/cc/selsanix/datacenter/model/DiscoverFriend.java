/*
 * Declares no members; whatever it carries comes from BaseMode.
 */
package cc.selsanix.datacenter.model;

public class DiscoverFriend extends BaseMode {
}
