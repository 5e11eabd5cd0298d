/*
 * Base action with a final type string and a Bundle payload; the payload may be null.
 */
package cc.selsanix.flux.core;

import android.os.Bundle;

public abstract class BaseAction implements Action {
    public final String type;
    public final Bundle data;

    protected BaseAction(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }
}
