/*
 * Declares an empty presenter with no fields or methods.
 */
package cc.selsanix.presenter;

public class BillPresenter {
}
