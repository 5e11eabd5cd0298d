package cc.selsanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.utils.SharedPreferencesUtil;

import com.duanqu.qupaicustomui.QuPaiManager;

/**
 * Records a video for a topic with QuPai (authorised by the caller) and opens SettingVideoCoverActivity to pick the
 * cover ("videoPath", "coverPath"). The recording's path is kept in pref "videoPath" (ReleaseDialog removes the last
 * recording's folder). With extra "update_flag" the cover screen's answer (request 113) is passed back.
 */
public class VideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String[] recording;
        try {
            recording = QuPaiManager.getInstance().record(this);
        } catch (Exception e) {
            finish();
            return;
        }
        SharedPreferencesUtil.putString(SelsaNixApp.context, "videoPath", recording[0]);
        Intent intent = new Intent(this, SettingVideoCoverActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("videoPath", recording[0]);
        intent.putExtra("coverPath", new String[]{recording[1]});
        if (getIntent().getBooleanExtra("update_flag", false)) {
            startActivityForResult(intent, 113);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
