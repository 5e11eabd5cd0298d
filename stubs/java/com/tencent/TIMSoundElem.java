package com.tencent;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent IM SDK class TIMSoundElem, which is not served: a recorded sound file
 * (path) with its duration in seconds; a received one is saved under files/tim/media/&lt;uuid&gt;.
 */
public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;
    String uuid = newUuid();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }

    @Override
    void write(JSONObject json, boolean forRelay) throws Exception {
        json.put("duration", duration);
        writeMedia(json, forRelay, path, uuid);
    }
}
