/*
 * Holds one player, a voice URL and its length text; download saves the URL's file under the app
 * storage and, once it arrives, fills the player on the main thread.
 */
package cc.selsanix.utils;

import android.view.View;

import cc.selsanix.app.AppState;
import cc.selsanix.component.RecorderPlayer;
import cc.selsanix.download.DownloadFile;
import cc.selsanix.http.HttpResponseSubscriber;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Fetches a voice into the voice folder (storage/AMR, named by the URL's last segment), then
 * hands it to its player with its length.
 */
public class VoiceDownloader {
    private final RecorderPlayer player;
    private final String url;
    private final String length;

    public VoiceDownloader(RecorderPlayer player, String url, String length) {
        this.player = player;
        this.url = url;
        this.length = length;
    }

    public void download() {
        File dir = new File(AppState.storagePath, "AMR");
        dir.mkdirs();
        // The file name is the text after the last '/', so ".../v/a.amr" is saved as a.amr.
        final File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
        // Results are delivered on the main thread, so the view calls in onSuccess run there.
        new DownloadFile().downloadFile(url, file.getPath(), AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseSubscriber<String>() {
                    @Override
                    public void onSuccess(String path) {
                        // The length is shown with two apostrophes: "12" becomes 12''.
                        player.setText(length + "''");
                        player.setVoiceFile(file);
                        player.setRecorderIconVisibility(View.VISIBLE);
                    }

                    @Override
                    protected boolean isShowToast() {
                        // A failed download posts no toast.
                        return false;
                    }
                });
    }
}
