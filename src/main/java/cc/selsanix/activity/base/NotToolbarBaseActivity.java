package cc.selsanix.activity.base;

/**
 * A BaseActivity without the toolbar, for screens that draw their own header.
 */
public abstract class NotToolbarBaseActivity extends BaseActivity {
    @Override
    protected boolean showToolbar() {
        return false;
    }
}
