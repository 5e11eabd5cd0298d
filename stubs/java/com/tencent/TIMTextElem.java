package com.tencent;

import org.json.JSONObject;

/** Stand-in for the Tencent IM SDK class TIMTextElem, which is not served: a text element. */
public class TIMTextElem extends TIMElem {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }

    @Override
    void write(JSONObject json, boolean forRelay) throws Exception {
        json.put("text", text);
    }
}
