/*
 * Combines the load-more and pull-down callbacks so one object handles both.
 */
package cc.selsanix.component.recyclervew.listener;

public interface OnBothRefreshListener extends OnLoadMoreListener, OnPullDownListener {
}
