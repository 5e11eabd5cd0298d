/*
 * Marker interface for anything the Dispatcher posts; it declares no methods.
 */
package cc.selsanix.flux.core;

public interface Action {
}
