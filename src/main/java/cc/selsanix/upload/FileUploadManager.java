/*
 * Sends one local file to the upload endpoint as a multipart POST and reports progress, then the
 * stored file's URL or an error. upload streams the file inside a form that also names the target
 * folder, adds the access token when there is one, and enqueues the call on a shared client. The
 * work runs on OkHttp's threads, but every callback is posted through the main-looper Handler, so
 * callers may touch the UI in them.
 */
package cc.selsanix.upload;

import android.os.Handler;
import android.os.Looper;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a file on the server: a multipart POST of the parts "dir" and "file" to
 * HttpConstants.UPLOAD_URL, answered with the envelope whose data holds the file's "url".
 */
public class FileUploadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * dir is where the server files it, such as "uploads/image". The callback hears the progress,
     * then the URL; the file's path is the id it is given.
     */
    public static void upload(final File file, String dir, final FileUploadCallBack callBack) {
        // The path is the id in every progress and failure report, so a caller can tell uploads
        // apart.
        final String id = file.getPath();
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                // An exact length lets the multipart body declare a known total size.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Clamped to at least 1 so an empty file cannot divide by zero; such a file ends
                // the loop at once and reports no progress.
                long total = Math.max(1, file.length());
                long sent = 0;
                Source source = Okio.source(file);
                try {
                    // Each read moves up to 8192 bytes straight into the sink's buffer and is
                    // flushed, so progress follows bytes handed to the network. If every read
                    // fills 8192 bytes, a 20000-byte file reports 40.96, 81.92 and 100.
                    for (long n; (n = source.read(sink.buffer(), 8192)) != -1; ) {
                        sent += n;
                        sink.flush();
                        final double percent = sent * 100.0 / total;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.upProgress(percent, id);
                            }
                        });
                    }
                } finally {
                    source.close();
                }
            }
        };
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("dir", dir)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        // The token goes in the access_token query parameter and is left out when there is none.
        HttpUrl.Builder url = HttpUrl.get(HttpConstants.UPLOAD_URL).newBuilder();
        String token = SelsaNixApp.instance.getAccessToken();
        if (token != null) {
            url.addQueryParameter("access_token", token);
        }
        CLIENT.newCall(new Request.Builder().url(url.build()).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whole before any check, so an error reply's message or raw text
                // can be reported.
                String text = response.body().string();
                try {
                    JSONObject answer = new JSONObject(text);
                    // A non-2xx status or an envelope code other than 0 is a failure; a reply
                    // without a message gives an empty error string.
                    if (!response.isSuccessful() || answer.optInt("code") != 0) {
                        fail(answer.optString("message"));
                        return;
                    }
                    // A reply without data or url throws JSONException and, like a non-JSON body,
                    // is reported with the raw text.
                    final String url = answer.getJSONObject("data").getString("url");
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(url);
                        }
                    });
                } catch (JSONException e) {
                    fail(text);
                }
            }

            private void fail(final String error) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(id, error);
                    }
                });
            }
        });
    }
}
