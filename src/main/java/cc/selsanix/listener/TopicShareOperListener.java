package cc.selsanix.listener;

import android.os.Parcelable;

import cc.selsanix.datacenter.model.Topic;

/**
 * Handed to the share sheet in its arguments; told when a shared topic is gone (hidden,
 * deleted or no longer collected) so the list drops it.
 */
public interface TopicShareOperListener extends Parcelable {
    void removeData(Topic topic);
}
