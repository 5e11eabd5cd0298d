/*
 * Shows a welcome screen for the signed-in user and then moves on. It draws a background image
 * from an online config path or a bundled asset, and shows the user's avatar and name and the
 * number of days the account has existed. Two seconds after setup, jumpToMainLater opens
 * MainActivity and closes this screen. With no current user it goes straight to LoginActivity
 * instead, and any exception during setup still leads to MainActivity.
 */
package cc.selsanix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.OnLineConfigUtil;
import cc.selsanix.utils.StringUtil;

import com.bumptech.glide.Glide;

import java.io.InputStream;
import java.util.Date;

import timber.log.Timber;

public class LoginInfoActivity extends BaseActivity {

    private ImageView backImage;
    private CircleImageView user_head_pic;
    private TextView user_name;
    private TextView loginDayText;
    /**
     * Key of the online config value holding the background image path; initData stores that value
     * in path.
     */
    private final String launchImageKey = "launch_image";
    String path = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_info);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        path = OnLineConfigUtil.getConfigValue(this,launchImageKey);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initView() {
        backImage = (ImageView) findViewById(R.id.back_image);
        user_head_pic = (CircleImageView) findViewById(R.id.user_head_pic);
        user_name = (TextView) findViewById(R.id.user_name);
        loginDayText = (TextView) findViewById(R.id.login_day);
        try {
            User user = getApp().getCurrentUser();
            if (user != null) {

                // An empty path falls back to the bundled start_image_bg.png asset, decoded here;
                // the finally block closes the stream even when decoding throws.
                if (!StringUtil.isEmpty(path)){
                    Glide.with(getApplicationContext())
                            .load(path).dontAnimate()
                            .into(backImage);
                }else {
                    InputStream in = getResources().getAssets().open("start_image_bg.png");
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    backImage.setImageBitmap(bitmap);
                }

                Glide.with(getApplicationContext())
                        .load(user.getAvatar_small())
                        .crossFade().placeholder(R.drawable.user_image_default)
                        .into(user_head_pic);
                user_name.setText(user.getFull_name());

                // Whole days since created_at, rounded down: an account created 36 hours ago gives
                // 129,600,000 ms / 86,400,000 = 1. An account younger than a day would give 0 and
                // is shown as 1; without created_at the count stays 20.
                long days = 20;
                if (!StringUtil.isEmpty(user.getCreated_at())) {
                    days =  ((new Date()).getTime() - DateUtil.parse(user.getCreated_at()).getTime()) /
                            1000/60/60/24;
                    if (days < 1) days = 1;
                }
                // The number is wrapped in a font tag so Html.fromHtml colours it inside the
                // formatted login_days text.
                String day =  "<font color='#ffc93e'>" +days +  "</font>";
                String login = String.format(getString(R.string.login_days),day);
                loginDayText.setText(Html.fromHtml(login));

                jumpToMainLater();

            } else {
                jumpToActivity(LoginActivity.class);
                finish();
            }

        } catch (Exception e) {
            // The failure is only logged, and the screen still moves on to MainActivity after the
            // delay.
            Timber.e(e, "LoginInfoActivity");
            jumpToMainLater();
        }
    }

    /** Opens the main screen after the 2 s that this screen shows. */
    private void jumpToMainLater() {
        backImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToActivity(MainActivity.class);
                finish();
            }
        }, 2000);
    }

    /**
     * The layout fills the screen; no toolbar over it.
     */
    @Override
    protected boolean hasToolbar() {
        return false;
    }
}
