/*
 * Shows one feedback conversation by hosting a FeedbackFragment in the container view. The
 * conversation's id comes from the launching intent's "conversation_id" extra. On a fresh start
 * the fragment is created and added. After recreation the fragment manager already holds it, so
 * the activity only looks it up again and never adds a second copy. A new intent sent to the
 * running activity refreshes the fragment instead of rebuilding it, and the home button finishes
 * the activity.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

import com.umeng.fb.fragment.FeedbackFragment;

/**
 * 会话详情页面，用户可以查看会话的所有内容，也可在此页面提交回复
 */
public class ConversationDetailActivity extends BaseActivity {

    private FeedbackFragment feedbackFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_umeng);
        if (savedInstanceState == null) {
            feedbackFragment = FeedbackFragment.newInstance(this.getIntent().getStringExtra("conversation_id"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, feedbackFragment).commitAllowingStateLoss();
        } else {
            feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 重新获取最新数据
        if (feedbackFragment != null) {
            feedbackFragment.refresh();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
