/*
 * Nickname editing screen: it shows the full_name passed in, and the submit menu item returns the
 * edited text to the caller with result code 11.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nicknameEdit;
    private EditText jobEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        nicknameEdit = (EditText) findViewById(R.id.nickname);
        jobEdit = (EditText) findViewById(R.id.job);
        // Requires the launching intent to carry extras, since getExtras returns null when there
        // are none and getString on it would throw.
        Bundle extras = getIntent().getExtras();
        String fullName = extras.getString("full_name");
        nicknameEdit.setText(fullName);

    }
    @Override
    protected boolean hasOptionsMenu() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        setToolbarTitle(getString(R.string.nick));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // Replacing the extras with an empty bundle first means the returned intent carries
            // only full_name, not whatever the caller sent in.
            getIntent().replaceExtras(new Bundle());
            getIntent().putExtra("full_name",nicknameEdit.getText().toString());
            setResult(11,getIntent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also returns result code 11 but with no data intent, so the caller can only tell
        // this apart from a submit by the missing data.
        setResult(11);
        super.onBackPressed();
    }
}
