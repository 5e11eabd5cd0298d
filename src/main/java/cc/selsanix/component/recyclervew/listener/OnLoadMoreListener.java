/*
 * No-argument callback that implementers run when more data should be loaded.
 */
package cc.selsanix.component.recyclervew.listener;

public interface OnLoadMoreListener {
    public void onLoadMore();
}
