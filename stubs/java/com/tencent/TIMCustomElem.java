package com.tencent;

import android.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent IM SDK class TIMCustomElem, which is not served: an element with an
 * application payload (bytes) and a description.
 */
public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private String desc;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }

    @Override
    void write(JSONObject json, boolean forRelay) throws Exception {
        json.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        json.putOpt("desc", desc);
    }
}
