/*
 * Declares no members and adds nothing beyond what BaseMode gives.
 */
package cc.selsanix.datacenter.model;

public class ShowTopicBanner extends BaseMode {
}
