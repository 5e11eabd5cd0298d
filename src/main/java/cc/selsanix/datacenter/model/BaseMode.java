/*
 * Empty Serializable base type that several model classes extend, so they inherit Java
 * serialization support.
 */
package cc.selsanix.datacenter.model;

import java.io.Serializable;

public class BaseMode implements Serializable {

}
