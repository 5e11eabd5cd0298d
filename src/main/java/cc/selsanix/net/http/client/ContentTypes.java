package cc.selsanix.net.http.client;

import android.webkit.MimeTypeMap;

/**
 * The MIME type of a file part by its file extension.
 */
public class ContentTypes {

    public static String getType(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    public static String getContentType(String extension) {
        return getType(extension);
    }
}
