/*
 * Marker for state objects; extending Cloneable lets implementations use Object.clone.
 */
package cc.selsanix.flux.core;

public interface State extends Cloneable {

}
