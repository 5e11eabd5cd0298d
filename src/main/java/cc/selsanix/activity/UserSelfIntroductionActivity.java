/*
 * Keeps the recording state in voicePath and voiceLength and lets UserSelfIntroductionPresenter
 * run recording and playback. The record and delete buttons forward to the presenter. The
 * presenter calls back showRecording, showPlaying, showRecorded, showPlayStopped or showIdle to
 * update the button and these fields. The options menu returns the text and voice to the caller,
 * and onPause stops playback.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.UserSelfIntroductionPresenter;

import java.io.File;

/**
 * Writes a text with an optional recorded voice clip. As the self-introduction editor it answers
 * RESULT_OK with extras "content", "voice_path" and "voice_length" (s) on submit, or on leaving
 * while shouldSave is set; BrodcastActivity posts the same input as a broadcast instead.
 */
public class UserSelfIntroductionActivity extends BaseActivity implements UserSelfIntroductionPresenter.View {
    protected EditText contentEdit;
    /**
     * This is null until a recording is made, and null again after showIdle.
     */
    protected String voicePath;
    /**
     * The recorded length in seconds, as shown on the button; 0 when there is no recording.
     */
    protected int voiceLength;
    /**
     * Subclasses set this to false to handle the menu themselves.
     */
    protected boolean isSelfIntroduction = true;
    protected boolean shouldSave = true;
    private Button recordButton;
    private View deleteButton;
    private UserSelfIntroductionPresenter presenter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_introduction);
    }

    @Override
    public void initData() {
        presenter = new UserSelfIntroductionPresenter(this);
        presenter.setView(this);
    }

    @Override
    public void initView() {
        contentEdit = (EditText) findViewById(R.id.content);
        recordButton = (Button) findViewById(R.id.record);
        deleteButton = findViewById(R.id.voice_delete);
        recordButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        showIdle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record) {
            presenter.toggleRecord();
        } else if (v.getId() == R.id.voice_delete) {
            // Deleting goes through the presenter rather than straight to showIdle.
            presenter.reset();
        }
    }

    public void showRecording() {
        recordButton.setText(getString(R.string.voice_stop));
    }

    /**
     * Playback shows the same stop label as recording, since one button toggles both.
     */
    public void showPlaying() {
        recordButton.setText(getString(R.string.voice_stop));
    }

    public void showIdle() {
        // Clearing here means a deleted or never-made clip returns null and 0 to the caller.
        voicePath = null;
        voiceLength = 0;
        recordButton.setText(getString(R.string.voice_record));
        deleteButton.setVisibility(View.GONE);
    }

    public void showRecorded(long duration, File file) {
        voicePath = file.getPath();
        // The long duration is cast to int; a 12-second clip shows "12''" on the button.
        voiceLength = (int) duration;
        presenter.setDuration(duration);
        showPlayStopped();
        deleteButton.setVisibility(View.VISIBLE);
    }

    public void showPlayStopped() {
        recordButton.setText(getString(R.string.voice_play) + " " + voiceLength + "''");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With shouldSave set, any menu item, home included, returns the result; with it clear,
        // only the submit item does. When isSelfIntroduction is false, every item goes to super.
        if (isSelfIntroduction && (item.getItemId() == R.id.action_submit || shouldSave)) {
            Intent data = new Intent();
            data.putExtra("content", contentEdit.getText().toString());
            data.putExtra("voice_path", voicePath);
            data.putExtra("voice_length", voiceLength);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Playback is stopped by toggling, so audio does not keep playing behind another screen.
        if (presenter.isPlaying()) {
            presenter.toggleRecord();
        }
        super.onPause();
    }
}
