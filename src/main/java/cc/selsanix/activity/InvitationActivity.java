package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.User;

/**
 * Invite friends: shows my invitation code (my user id, which the registration screens take as
 * invitation code) and shares it with my page's link.
 */
public class InvitationActivity extends BaseActivity {
    private String code;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
    }

    @Override
    public void initData() {
        User user = getApp().getCurrentUser();
        code = user.getUser_id();
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.invitation));
        ((TextView) findViewById(R.id.code)).setText(code);
        findViewById(R.id.share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation) + " " + code + " "
                    + HttpConstants.USER_SHARE_URL + "/" + code);
            startActivity(Intent.createChooser(send, getString(R.string.invitation)));
        }
    }
}
