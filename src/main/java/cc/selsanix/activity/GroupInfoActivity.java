package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Group;

import cc.selsanix.common.HttpConstants;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.NetworkManager;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * A group (extra "group_id"): its icon, name and intro, with its member list and its chat; the
 * user can leave it here.
 */
public class GroupInfoActivity extends BaseActivity {
    private String groupId;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
    }

    @Override
    public void initData() {
        groupId = getIntent().getStringExtra("group_id");
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.group));
        findViewById(R.id.members).setOnClickListener(this);
        findViewById(R.id.chat).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        DataHelper.getInstance().getGroup(groupId, new DatabaseCallBack<Group>() {
            @Override
            public void onSuccess(Group group) {
                if (group != null) {
                    ((TextView) findViewById(R.id.group_name)).setText(group.getGroup_name());
                    ((TextView) findViewById(R.id.group_intro)).setText(group.getGroup_intro());
                    Glide.with(GroupInfoActivity.this).load(group.getIcon_small())
                            .placeholder(R.drawable.default_avatar_user).into((ImageView) findViewById(R.id.group_icon));
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.members) {
            openActivityWithExtra(ShowAllGroupMemberActivity.class, "group_id", groupId);
        } else if (v.getId() == R.id.chat) {
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("conversation_type", "Group");
            intent.putExtra("peer", groupId);
            openActivity(intent);
        } else if (v.getId() == R.id.quit) {
            showLoading("");
            Map<String, String> params = new HashMap<String, String>();
            params.put("group_id", groupId);
            NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.QUIT_GROUP_URL + "?access_token="
                    + getApp().getAccount().getAccessToken(), params, new HttpCallBack() {
                @Override
                public void onSuccess(String content) {
                    hideLoading();
                    EventBus.getDefault().post(new QuitGroupEvent(groupId));
                    finish();
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    hideLoading();
                    showToast(getString(R.string.network_fail));
                }
            });
        }
    }

    /**
     * Tells the group list that the user left the group groupId.
     */
    public static class QuitGroupEvent {
        public final String groupId;

        public QuitGroupEvent(String groupId) {
            this.groupId = groupId;
        }
    }
}
