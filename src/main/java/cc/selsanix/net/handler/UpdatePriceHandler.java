package cc.selsanix.net.handler;

import cc.selsanix.activity.SparringActivity;

/**
 * Answer of a changed hourly price: the screen stores the new price locally.
 */
public class UpdatePriceHandler extends ScreenResponseHandler<SparringActivity> {
    public UpdatePriceHandler(SparringActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) {
        activity.saveUnitPrice();
    }
}
