/*
 * Declares no members of its own and only extends BaseMode.
 */
package cc.selsanix.datacenter.model;

public class InitBackground extends BaseMode {
}
