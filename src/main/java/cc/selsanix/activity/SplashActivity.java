/*
 * Shows a three-page intro without looping and marks the intro as seen as soon as it opens. The
 * current page is tracked through onPageSelected. A click while the third page is shown sends the
 * user to LoginActivity when there is no current user and to MainActivity otherwise, then closes
 * the intro.
 */
package cc.selsanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.adapter.SplashImagePagerAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.AutoScrollViewPager;
import cc.selsanix.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private List<Integer> imageIdList;
    private AutoScrollViewPager viewPager;
    /**
     * Index of the page on screen, kept up to date by onPageSelected and read by onClick.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Called directly here because this class extends Activity, not BaseActivity.
        initData();
        initView();
    }

    public void initData() {
        // Storing false under "frist_start" right away means StartActivity skips the intro on
        // later launches, even if the user leaves before the last page.
        SharedPreferencesUtil.putBoolean(SplashActivity.this, "frist_start", false);
        imageIdList = new ArrayList<>();
        imageIdList.add(R.drawable.splash_page_1);
        imageIdList.add(R.drawable.splash_page_2);
        imageIdList.add(R.drawable.splash_page_3);
    }

    public void initView() {
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setOnMeasure(false);
        // With looping off, page indexes 0 to 2 map directly onto the three entries of
        // imageIdList.
        SplashImagePagerAdapter adapter = new SplashImagePagerAdapter(SplashActivity.this, imageIdList, this).setInfiniteLoop(false);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Index 2 is the last of the three images; clicks on earlier pages do nothing.
        if (currentPage == 2) {
            Intent intent;
            if (SelsaNixApp.instance.getCurrentUser() == null) {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("start_page", "login_an");
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }

            // finish() then removes the intro from the back stack, so back does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }
}
