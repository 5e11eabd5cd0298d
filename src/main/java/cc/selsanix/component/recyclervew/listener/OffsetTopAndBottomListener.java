/*
 * Single-method callback passing one int offset to whoever implements it.
 */
package cc.selsanix.component.recyclervew.listener;

public interface OffsetTopAndBottomListener {
    public void offsetTopAndBottom(int offset);
}
