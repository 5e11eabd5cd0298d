/*
 * No-argument callback for a pull-down, declared apart from load-more.
 */
package cc.selsanix.component.recyclervew.listener;

public interface OnPullDownListener {
    void onPullDown();
}
