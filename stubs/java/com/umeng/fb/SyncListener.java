package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/** Stand-in for the Umeng feedback interface SyncListener, which is not served: the end of a sync, on the main thread. */
public interface SyncListener {
    void onSendUserReply(List<Reply> replies);

    void onReceiveDevReply(List<Reply> replies);
}
