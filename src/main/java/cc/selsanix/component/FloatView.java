package cc.selsanix.component;


public class FloatView extends android.widget.ImageView {
}
