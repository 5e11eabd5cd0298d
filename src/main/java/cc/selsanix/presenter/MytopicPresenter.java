/*
 * Nests an empty View interface inside an otherwise empty presenter class.
 */
package cc.selsanix.presenter;

public class MytopicPresenter {
    public interface View {
    }
}
