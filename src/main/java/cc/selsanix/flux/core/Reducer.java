/*
 * Generic tie between an Action type and a State type; it declares no methods.
 */
package cc.selsanix.flux.core;

public interface Reducer<A extends Action, S extends State> {

}
