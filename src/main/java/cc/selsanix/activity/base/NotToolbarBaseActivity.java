package cc.selsanix.activity.base;

import rx.functions.Action0;

/**
 * A BaseActivity without the toolbar, for screens that draw their own header.
 */
public abstract class NotToolbarBaseActivity extends BaseActivity {
    /** (requestContext, requestOwner) are the (show, dismiss) loading actions of these screens. */
    public final Action0 requestOwner = dismissLoadingAction;

    @Override
    protected boolean showToolbar() {
        return false;
    }
}
