/*
 * Launch screen that first makes sure the runtime permissions are held. It then refreshes the
 * online config, shows a launch image and, after 1.5 seconds, loads the stored account and routes
 * onward. Setup runs from onCreate when checkPermissions reports the permissions as held,
 * otherwise from onRequestPermissionsResult whatever the grant results. Routing picks the intro,
 * the login screen, a deep-link target or LoginInfoActivity. Along the way it refreshes the
 * location and copies the bundled icon to app storage once.
 */
package cc.selsanix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.CheckPermissionUtil;
import cc.selsanix.utils.FileManager;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.OnLineConfigUtil;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import timber.log.Timber;

/**
 * 启动页
 */

public class StartActivity extends Activity {

    private SelsaNixApp app;
    private ImageView splashImageView;
    private final String launchImageKey = "launch_image";
    private final String minVersionKey = "min_version";
    private final String updateVersionKey = "update_version";
    private final String ORDER_STATUS = "order_status";
    /**
     * Request code passed to checkPermissions.
     */
    private int permissionRequestCode = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // On API 23 and later, READ_EXTERNAL_STORAGE is also requested.
        String[] permission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // When this returns false, setup is left to onRequestPermissionsResult.
        boolean hasPermission = CheckPermissionUtil.checkPermissions(permission, permissionRequestCode, this);
        if (hasPermission) {
            NetworkManager.getInstance().getOnLineConfig().subscribe(new HttpResponseSubscriber<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> stringStringMap) {
                    //保存配置信息
                    OnLineConfigUtil.saveConfig(StartActivity.this.getApplicationContext(), stringStringMap);
                }

            });
            app = (SelsaNixApp) getApplication();
            initView();
            loadSplashImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the same setup as onCreate without checking requestCode or grantResults.
        NetworkManager.getInstance().getOnLineConfig().subscribe(new HttpResponseSubscriber<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                //保存配置信息
                OnLineConfigUtil.saveConfig(StartActivity.this.getApplicationContext(), stringStringMap);
            }

        });
        app = (SelsaNixApp) getApplication();
        initView();
        loadSplashImage();
    }

    protected void loadSplashImage() {
        //在线配置
        try {
            // A non-empty launch_image value from the saved config is loaded through Glide;
            // otherwise the bundled start_image_bg.png asset is decoded and shown.
            String imageUrl = OnLineConfigUtil.getConfigValue(this, launchImageKey);
            if (!StringUtil.isEmpty(imageUrl)) {
                Glide.with(getApplicationContext()).load(imageUrl).dontAnimate().into(splashImageView);
            } else {
                InputStream bgStream = getResources().getAssets().open("start_image_bg.png");
                Bitmap bitmap = BitmapFactory.decodeStream(bgStream);
                bgStream.close();
                splashImageView.setImageBitmap(bitmap);
            }
            // Scheduled only after the image step succeeds. An exception before this point goes to
            // the empty catch, and no navigation is scheduled.
            splashImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 1500);
            if (GPSUtil.hasLocation(this)) {
                GPSUtil.updateLocation(this);
            }
            // The icon is written to directory 0 only when the file does not exist yet, so later
            // launches skip the copy.
            String iconPath = FileManager.getInstance().getDirPath(0) + "/selsanix_icon.png";
            File file = new File(iconPath);
            if (!file.exists()) {
                InputStream iconStream = getResources().getAssets().open("selsanix_icon.png");
                Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
                iconStream.close();
                ImageUtil.saveBitmap(file, bitmap);
            }
        } catch (Exception e) {
        }
    }

    private void init() {
        try {
            // The account is loaded before routing so that getCurrentUser reflects it. An
            // exception is logged and nothing is launched.
            AccountManager.getInstance().loadAccount();
            launchNextActivity();
        } catch (Exception e) {
            Timber.e(e, "StartActivity");
        }
    }

    public void initView() {
        splashImageView = (ImageView) findViewById(R.id.b_image);
    }

    public void onClick(View v) {

    }

    /**
     * 跳转下一个界面
     */
    private void launchNextActivity() {
        Intent intent;
        Uri data = getIntent().getData();
        // "frist_start" is true until SplashActivity, the intro of a first start, stores false.
        boolean first_start = SharedPreferencesUtil.getBoolean(this, "frist_start", true);
        // Order of precedence: the first start goes to the intro, no user goes to login, then deep
        // links are checked, and everything else goes to LoginInfoActivity.
        if (first_start) {
            intent = new Intent(StartActivity.this, SplashActivity.class);
        } else {
            if (SelsaNixApp.instance.getCurrentUser() == null) {
                intent = new Intent(StartActivity.this, LoginActivity.class);
                intent.putExtra("start_page", "login_an");
            } else if (data != null) {
                String scheme = data.toString();
                if (scheme.contains("selsanix://profile")) {
                    String uid = data.getQueryParameter("uid");
                    intent = new Intent(StartActivity.this, WebActivity.class);
                    intent.putExtra("url", HttpConstants.USER_PROFILE_URL + "/" + uid);
                    // back_main is set on every deep-link target.
                    intent.putExtra("back_main", true);
                } else if (scheme.contains("selsanix://group_info")) {
                    String gid = data.getQueryParameter("gid");
                    intent = new Intent(StartActivity.this, GroupInfoActivity.class);
                    intent.putExtra("group_id", gid);
                    intent.putExtra("back_main", true);
                } else if (scheme.contains("selsanix://topic_poly")) {
                    String id = data.getQueryParameter("id");
                    intent = new Intent(StartActivity.this, TopicPolyActivity.class);
                    // A missing or non-numeric id falls back to the default screen.
                    try {
                        intent.putExtra("topic_poly_id", Integer.parseInt(id));
                        intent.putExtra("back_main", true);
                    } catch (NumberFormatException e) {
                        intent = new Intent(StartActivity.this, LoginInfoActivity.class);
                        intent.putExtra("start_page", "login_an");
                    }
                } else {
                    intent = new Intent(StartActivity.this, LoginInfoActivity.class);
                    intent.putExtra("start_page", "login_an");
                }
            } else {
                intent = new Intent(StartActivity.this, LoginInfoActivity.class);
                intent.putExtra("start_page", "login_an");
            }
        }
        // The next screen starts only when there is no user or shouldSkipLaunch returns false.
        // finish() runs in either case.
        if (SelsaNixApp.instance.getCurrentUser() == null || !UserUtil.shouldSkipLaunch(SelsaNixApp.instance.getCurrentUser())) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        finish();
    }
}
