/*
 * Holds only an empty nested View interface and no presenter behavior.
 */
package cc.selsanix.presenter;

public class TagSearchUserPresenter {

    public interface View {

    }

}
