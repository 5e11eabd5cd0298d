/*
 * Declares an empty callback interface with no methods of its own.
 */
package cc.selsanix.presenter;

public interface LifecycleCallbacks {
}
