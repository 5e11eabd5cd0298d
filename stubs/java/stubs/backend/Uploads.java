/*
 * Stand-in for the app's own backend (which can't be had): file uploads (multipart), kept in memory
 * and served back under BASE_URL + "uploads/<dir>/<name>" for downloads. See Backend.java.
 */
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static stubs.backend.Backend.*;

final class Uploads {
    static final class Blob {
        final String type;
        final byte[] bytes;

        Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final Map<String, Blob> FILES = new HashMap<>();

    static void routes() {
        // POST upload: multipart part `file`, field `dir` ("uploads/image", "uploads/topic_image", ..) -> {url}
        env("POST", "upload", r -> obj("url", store(r, r.s("dir", "uploads/file"), "file")));
        web("GET", "uploads/{dir}/{name}", r -> file("uploads/" + r.var(0) + "/" + r.var(1)));
        web("GET", "uploads/{name}", r -> file("uploads/" + r.var(0)));
    }

    private static Blob file(String path) {
        Blob b = FILES.get(path);
        if (b == null) {
            throw notFound("file");
        }
        return b;
    }

    /** Stores a square PNG of one colour under path (a seeded picture); returns its absolute URL. */
    static String square(String base, String path, int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 96 * 96; i++) {
            img.setRGB(i % 96, i / 96, rgb);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        FILES.put(path, new Blob("image/png", png.toByteArray()));
        return base + path;
    }

    /** Stores the multipart file of `field` under dir; returns its absolute URL. */
    static String store(Req r, String dir, String field) {
        byte[] bytes = r.files.get(field);
        if (bytes == null || bytes.length == 0) {
            throw bad(field + " file is required");
        }
        String name = r.fileNames.get(field);
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = "";
        }
        String folder = dir.replaceFirst("^/*(uploads/)?", "").replaceAll("[^A-Za-z0-9_-]", "_");
        String path = "uploads/" + (folder.isEmpty() ? "file" : folder) + "/" + id() + ext;
        FILES.put(path, new Blob(type(ext), bytes));
        return r.base() + path;
    }

    private static String type(String ext) {
        switch (ext) {
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".gif":
                return "image/gif";
            case ".mp4":
                return "video/mp4";
            case ".amr":
                return "audio/amr";
            case ".mp3":
                return "audio/mpeg";
            case ".aac":
                return "audio/aac";
            default:
                return "application/octet-stream";
        }
    }

    /** multipart/form-data: text fields go to r.p, files to r.files and r.fileNames. */
    static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            if (part.trim().toLowerCase().startsWith("boundary=")) {
                boundary = part.trim().substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw bad("multipart body without boundary");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, data);
                    r.fileNames.put(name, fileName);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Uploads() {
    }
}
