/*
 * Media elements carry their whole file base64-encoded inside the relay JSON, and the receiver
 * writes it back under the media directory named by the element's uuid; the Tencent IM SDK instead
 * uploads media to its cloud storage and elements refer to it for download.
 */
package com.tencent;

import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import stubs.relay.Relay;

/**
 * Stand-in for the Tencent IM SDK class TIMElem, which is not served: one element of a message;
 * each kind writes and reads its payload as JSON (media files travel base64-encoded).
 */
public abstract class TIMElem {
    public abstract TIMElemType getType();

    abstract void write(JSONObject json, boolean forRelay) throws Exception;

    static TIMElem read(JSONObject json, File mediaDir) throws Exception {
        switch (TIMElemType.valueOf(json.getString("type"))) {
            case Text:
                TIMTextElem text = new TIMTextElem();
                text.setText(json.getString("text"));
                return text;
            case Sound:
                TIMSoundElem sound = new TIMSoundElem();
                sound.setDuration(json.optLong("duration"));
                sound.uuid = json.getString("uuid");
                sound.setPath(media(json, mediaDir, sound.uuid));
                return sound;
            case Image:
                TIMImageElem image = new TIMImageElem();
                image.uuid = json.getString("uuid");
                image.setPath(media(json, mediaDir, image.uuid));
                return image;
            default:
                TIMCustomElem custom = new TIMCustomElem();
                custom.setData(Base64.decode(json.optString("data"), Base64.NO_WRAP));
                custom.setDesc(json.optString("desc", null));
                return custom;
        }
    }

    /** Writes path (forRelay: the file's contents) and the uuid of a media element. */
    static void writeMedia(JSONObject json, boolean forRelay, String path, String uuid) throws Exception {
        json.put("uuid", uuid);
        if (forRelay) {
            json.put("file", Base64.encodeToString(Relay.readAll(new FileInputStream(path)), Base64.NO_WRAP));
        } else {
            json.put("path", path);
        }
    }

    private static String media(JSONObject json, File mediaDir, String uuid) throws Exception {
        if (!json.has("file")) {
            return json.optString("path");
        }
        File file = new File(mediaDir, uuid);
        FileOutputStream out = new FileOutputStream(file);
        out.write(Base64.decode(json.getString("file"), Base64.NO_WRAP));
        out.close();
        return file.getPath();
    }

    static String newUuid() {
        return UUID.randomUUID().toString();
    }
}
