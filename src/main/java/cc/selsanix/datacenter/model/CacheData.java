/*
 * Declares no members of its own beyond what BaseMode provides.
 */
package cc.selsanix.datacenter.model;

public class CacheData extends BaseMode {
}
