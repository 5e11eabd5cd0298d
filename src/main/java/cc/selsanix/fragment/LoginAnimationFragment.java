package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;

/**
 * 登录页的开场动画：依次显示logo、标语和渐显的背景，然后指纹图片循环上下移动。
 * 点击动画区域时通知LoginActivity显示登录界面。
 */


public class LoginAnimationFragment extends BaseFragment {

    private View rootView;

    //自定义的动画效果
    Animation slideInAnim;//“主标语”滑入动画
    Animation fingerprintUpAnim;//指纹上移动画
    Animation fingerprintDownAnim;//指纹下移动画
    Animation alphaAnim;//logo渐显动画


    private View animView;//用于背景动画

    /**
     * Rises by 0.1 every 100 ms, so the fade takes roughly ten steps, about one second.
     */
    private float alphaValue = 0f;//背景透明度的值

    //关联界面上的图片View
    private ImageView animImage;//放置指纹图片
    private ImageView logoIcon;//放置logo图标
    private ImageView sloganImage;//放置“主标语”图片

    private LoginActivity loginActivity;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.login_an_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        animImage = (ImageView) view.findViewById(R.id.image_an);
        logoIcon = (ImageView) view.findViewById(R.id.logo_icon_login_app);
        sloganImage = (ImageView) view.findViewById(R.id.login_image_slogan);

        //向上的动画图片
        fingerprintUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_up);
        //向下的动画图片
        fingerprintDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_down);
        //标语滑入的动画
        slideInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        //logo渐显动画
        alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha);

        animView = view.findViewById(R.id.an_view);
        // Reset on each view creation so the fade starts from transparent again.
        alphaValue = 0f;//设置透明度的初始值

        //点击动画区域时，通知LoginActivity显示登录界面
        View proFragmentView = view.findViewById(R.id.an_view);
        proFragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event. loginActivity must be set through setActivity before
                // this, and returning false leaves the event unconsumed.
                loginActivity.showLogin();
                 return false;
            }
        });

        //0.5秒钟后出现logo
        logoIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoIcon.setAnimation(alphaAnim);
                logoIcon.setVisibility(View.VISIBLE);
                alphaAnim.start();
            }
        }, 500);

        //0.7秒钟后出现标语
        sloganImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                sloganImage.setVisibility(View.VISIBLE);
                sloganImage.setAnimation(slideInAnim);
                slideInAnim.start();
            }
        }, 700);

        //1秒钟后出现背景渐变动画
        animView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animView.setVisibility(View.VISIBLE);
                fadeInView();
            }
        }, 1000);
    }


    //定义图片的透明度，从0-1，逐渐增加
    private void fadeInView() {
        // The check is < 1f, so the final step brings the alpha to at least 1 before the
        // fingerprint loop starts.
        alphaValue += 0.1;
        animView.setAlpha(alphaValue);
        if (alphaValue < 1f) {
            animView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeInView();
                }
            }, 100);
        } else {
            //完全显示后出现指纹图片，并开始指纹动画
            animImage.setVisibility(View.VISIBLE);
            startFingerUp();
        }
    }

    //指纹上移动画动画触发
    private void startFingerUp() {
        animImage.setImageResource(R.mipmap.login_animation_fingerprint_up);//指纹上移
        animImage.setAnimation(fingerprintUpAnim);
        fingerprintUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startFingerDown();//启动动画第二步
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fingerprintUpAnim.start();
    }

    //指纹下移动画触发
    private void startFingerDown() {
        animImage.setImageResource(R.mipmap.login_animation_fingerprint_down);//指纹下移
        animImage.setAnimation(fingerprintDownAnim);
        fingerprintDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startFingerUp();//启动动画第一步
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fingerprintDownAnim.start();
    }

    public void setLoginActivity(LoginActivity activity) {
        this.loginActivity = activity;
    }
}
