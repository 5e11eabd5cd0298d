package cc.selsanix.component;


public abstract class CustomAdapter extends android.widget.BaseAdapter {
}
