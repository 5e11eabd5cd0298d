/*
 * Concrete BaseAction used for every action VOIPActionCreator dispatches.
 */
package cc.selsanix.flux.voip;

import android.os.Bundle;

import cc.selsanix.flux.core.BaseAction;

public class VOIPAction extends BaseAction {
    public VOIPAction(String type, Bundle data) {
        super(type, data);
    }
}
