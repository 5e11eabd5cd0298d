/*
 * Settings screen with three check boxes that mirror three booleans in the private
 * new_messages_notification_settings preferences. initView loads each stored value into its box
 * and then registers this activity as listener, and onCheckedChanged writes each toggled box back
 * under its own key.
 */
package cc.selsanix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

public class NewMessageRemindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message_remind);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void setupExtras() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setToolbarTitle(getString(R.string.new_message_notice));
        sharedPreferences = getSharedPreferences("new_messages_notification_settings",Context.MODE_PRIVATE);
        // Defaults differ: not_disturb starts false, while no_sound and no_vibrator start true
        // when nothing is stored yet.
        boolean receiver = sharedPreferences.getBoolean("new_messages_not_disturb", false);

        CheckBox newMessageNoticeCheck = (CheckBox) findViewById(R.id.new_message_notice_check);
        newMessageNoticeCheck.setChecked(receiver);
        // The listener is attached after setChecked, so restoring the stored state does not fire
        // onCheckedChanged and write the value back.
        newMessageNoticeCheck.setOnCheckedChangeListener(this);

        boolean sound = sharedPreferences.getBoolean("new_messages_no_sound", true);
        CheckBox voiceCheck = (CheckBox) findViewById(R.id.voice_check);
        voiceCheck.setChecked(sound);
        voiceCheck.setOnCheckedChangeListener(this);
        boolean vibrator = sharedPreferences.getBoolean("new_messages_no_vibrator", true);
        CheckBox vibrationCheck = (CheckBox) findViewById(R.id.vibration_check);
        vibrationCheck.setChecked(vibrator);
        vibrationCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Each box id maps to exactly one key; an id not listed leaves the editor empty, so apply
        // stores no change.
        switch (buttonView.getId()){
            case R.id.new_message_notice_check:
                edit.putBoolean("new_messages_not_disturb", isChecked);
                break;
            case R.id.vibration_check:
                edit.putBoolean("new_messages_no_vibrator", isChecked);
                break;
            case R.id.voice_check:
                edit.putBoolean("new_messages_no_sound", isChecked);
                break;
        }
        // apply updates the in-memory values at once and writes to disk in the background, keeping
        // the write off the UI thread.
        edit.apply();

    }
}
