/*
 * Shows a zoomable image read from one fixed file, im_image_large.jpg, in the directory
 * FileManager returns for index 0. The save menu action copies that file into the same directory
 * under a new timestamped name.
 */
package cc.selsanix.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.TouchImageView;
import cc.selsanix.utils.FileManager;
import cc.selsanix.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoActivity extends BaseActivity {

    private TouchImageView photoView;
    private byte[] imageBytes;

    Bitmap bitmap = null;
    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void initView() {
        photoView = (TouchImageView) findViewById(R.id.photo);
        imageBytes = getIntent().getByteArrayExtra("image");
        String name = "im_image_large.jpg";
        // The viewer always loads this one path, whatever the intent carries.
        filePath = FileManager.getInstance().getDirPath(0) + "/" + name;
        photoView.setImageURI(Uri.parse(filePath));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_savephoto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                File destDir = new File(FileManager.getInstance().getDirPath(0));
                Date date = new Date();
                // The name is fourteen digits plus ".jpg", so two saves within the same second
                // target the same file.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String picName = sdf.format(date) + ".jpg";
                // The directory is created if missing so the copy has somewhere to land.
                if (!destDir.exists()) {
                    FileUtils.getInstance().makeDirs(destDir);
                }
                File pic =  new File(destDir,picName);
                FileUtils.getInstance().copyFile(filePath, pic.getPath());
                // The toast shows the full destination path.
                showToast(getString(R.string.savephoto) + pic.getPath());
                break;
            default:
                break;
        }
        // Every item, handled or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
