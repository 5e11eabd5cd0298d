/*
 * Callback that takes two int positions, the first and the last visible, in that order.
 */
package cc.selsanix.component.recyclervew.listener;

public interface OnScrollPositionVisiableListener{
    /**
     * 当滑动RecyclerView的时候不断的返回position
     * @param firstVisiablePosition
     * @param lastVisiablePosition
     */
    void onscroll(int firstVisiablePosition, int lastVisiablePosition);
}
