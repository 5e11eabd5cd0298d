package cc.selsanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a video for a topic with the camera app, cuts cover frames from it and opens
 * SettingVideoCoverActivity to pick the cover. The recording's path is kept in pref "videoPath"
 * (ReleaseDialog removes the last recording's folder). With extra "update_flag" the cover
 * screen's answer (request 113) is passed back.
 */
public class VideoActivity extends Activity {
    private static final int COVER_COUNT = 6;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            videoFile = (File) savedInstanceState.getSerializable("video_file");
            return;
        }
        File dir = new File(getExternalFilesDir("video"), String.valueOf(System.currentTimeMillis()));
        dir.mkdirs();
        videoFile = new File(dir, "video.mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("video_file", videoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 113) {
            setResult(resultCode, data);
            finish();
            return;
        }
        if (resultCode != RESULT_OK || !videoFile.exists()) {
            finish();
            return;
        }
        SharedPreferencesUtil.putString(SelsaNixApp.context, "videoPath", videoFile.getAbsolutePath());
        Intent intent = new Intent(this, SettingVideoCoverActivity.class);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String[] covers = new String[COVER_COUNT];
            for (int i = 0; i < COVER_COUNT; i++) {
                Bitmap frame = retriever.getFrameAtTime(duration * 1000 * i / COVER_COUNT);
                File cover = new File(videoFile.getParentFile(), "cover_" + i + ".jpg");
                FileOutputStream out = new FileOutputStream(cover);
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                covers[i] = cover.getAbsolutePath();
            }
            intent.putExtra("coverPath", covers);
            intent.putExtra("duration", duration);
            intent.putExtra("file_width", Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            intent.putExtra("file_height", Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (Exception e) {
            // The cover screen still opens; it needs no frames to go on.
        }
        try {
            retriever.release();
        } catch (Exception e) {
            // Nothing more to free.
        }
        intent.putExtra("videoPath", videoFile.getAbsolutePath());
        intent.putExtras(getIntent());
        if (getIntent().getBooleanExtra("update_flag", false)) {
            startActivityForResult(intent, 113);
        } else {
            startActivity(intent);
            finish();
        }
    }
}
