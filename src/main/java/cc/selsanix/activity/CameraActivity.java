/*
 * Runs one camera capture and hands the resulting photo either back to the caller or on to
 * ReleaseModeActivity. onCreate makes an image file, remembers its path and starts the camera app
 * with that file as output. The path is saved and restored through the instance state, so a
 * recreated activity still knows where the photo went. onActivityResult decides the destination
 * from "update_flag" and finishes in every case.
 */
package cc.selsanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cc.selsanix.utils.AndroidUtilities;

import java.io.File;

/**
 * Takes a photo for a topic with the camera app. With extra "update_flag" it answers the photo as
 * extra "image_path"; otherwise it opens ReleaseModeActivity with it ("img_path"), passing on
 * "topic_type" and "select_topic_label".
 */
public class CameraActivity extends Activity {
    /**
     * Absolute path of the file the camera app writes into; it is also what is returned or
     * forwarded, so it must survive recreation.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the capture started by the first onCreate is still pending, so only the
        // path is restored and no second camera request is made.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo_path");
            return;
        }
        try {
            File photo = AndroidUtilities.createImageFile();
            photoPath = photo.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // If the file cannot be made or the camera cannot be started, the activity closes with
            // no result set, which the caller receives as cancelled.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (getIntent().getBooleanExtra("update_flag", false)) {
                // The photo's path goes back to the caller as "image_path"; no file data is
                // copied.
                setResult(RESULT_OK, new Intent().putExtra("image_path", photoPath));
            } else {
                Intent intent = new Intent(this, ReleaseModeActivity.class);
                intent.putExtra("img_path", photoPath);
                intent.putExtra("show_type", 1);
                // putExtras copies every extra of the starting intent, passing on topic_type and
                // select_topic_label; because it runs last, a caller extra named "img_path" or
                // "show_type" would replace the values set just above.
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        }
        // Finishing on every result, including a cancelled capture, closes this screen, which
        // never shows any content of its own.
        finish();
    }
}
