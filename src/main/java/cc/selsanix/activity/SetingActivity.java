/*
 * Drives the settings screen: row clicks open profile editing, the blacklist, password change, the
 * app-language dialog, or a logout confirmation. The language dialog offers only the Chinese and
 * English entries; a choice is stored as a code in the "sys_lang_v2" preference and MainActivity
 * is reopened. Confirming logout removes the stored tokens and user id and clears the in-memory
 * user. It then stops ServerHeartService, signs out of the session client and RongIM, and opens
 * SplashActivity.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.component.AlertDialog;
import cc.selsanix.component.SelectSparringLangDialog;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.service.ServerHeartService;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.SharedPreferencesUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class SetingActivity extends BaseActivity implements View.OnClickListener, AlertDialog.AlertDialogListener, SelectSparringLangDialog.SelectLangListener {

    private TextView lang_label;
    /**
     * Choices for the language dialog, filled in initLayout in the order Chinese, English.
     */
    private List<LanguageInfo> LanguageInfos = new ArrayList<LanguageInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);
        initLayout();
    }

    @Override
    public void onClick(View view) {
        // Each row id maps to one private handler named after it; other ids are ignored.
        switch (view.getId()) {
            case R.id.relativeLayout1:
                relativeLayout1();
                break;
            case R.id.relativeLayout2:
                relativeLayout2();
                break;
            case R.id.relativeLayout7:
                relativeLayout7();
                break;
            case R.id.relativeLayout4:
                relativeLayout4();
                break;
            case R.id.relativeLayout6:
                relativeLayout6();
                break;
            default:
                break;
        }
    }

    private void relativeLayout1() {
        openActivity(UserInfoEditActivity.class);
    }

    private void relativeLayout2() {
        SelectSparringLangDialog selectSparringLangDialog = new SelectSparringLangDialog();
        selectSparringLangDialog.setLangs(LanguageInfos);
        selectSparringLangDialog.setSelectLangListener(this);
        selectSparringLangDialog.show(getSupportFragmentManager(), "SelectSparringLangDialog");
    }

    private void relativeLayout7() {
        openActivity(BlackListActivity.class);
    }

    private void relativeLayout4() {
        openActivity(UpdatePasswordActivity.class);
    }

    private void relativeLayout6() {
        AlertDialog confirmDialog = new AlertDialog();
        confirmDialog.setTitle(getString(R.string.alert_dialog_title));
        confirmDialog.setContext(getString(R.string.confirm_exit_login));
        // This activity is the listener, so confirm and cancel below receive the answer.
        confirmDialog.setAlertDialogListener(this);
        confirmDialog.show(getSupportFragmentManager(), "AlertDialog");
    }

    private void initLayout() {
        lang_label = (TextView) findViewById(R.id.lang_label);
        LanguageInfos.add(FileReadUtil.getLanguageInfo(this, "Chinese"));
        LanguageInfos.add(FileReadUtil.getLanguageInfo(this, "English"));
        // "sys_lang_v2" holds a code taken from AppState.languageCodes, which is keyed by English
        // name. If the value is empty or no key has that code, the label keeps its layout text.
        final String lang = SharedPreferencesUtil.getString(this, "sys_lang_v2", "");

        // The first key whose code equals the stored value wins. Every map value must be non-null,
        // and the matching key must resolve through FileReadUtil.
        for(final String key: AppState.languageCodes.keySet()){
            if(AppState.languageCodes.get(key).equals(lang)){
                lang_label.setText(FileReadUtil.getLanguageInfo(this, key).getFullName());
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitleText(getString(R.string.title_activity_seting));
    }

    @Override
    public void OnSelectLang(LanguageInfo info) {
        // Stores the code for the chosen English name, then has MainActivity restart ("chang_sys")
        // in the new language and finishes this screen.
        SharedPreferencesUtil.putString(this, "sys_lang_v2", AppState.languageCodes.get(info.getEn_name()));
        openActivity(MainActivity.class, "chang_sys", true);
        finish();
    }

    @Override
    public void cancel() {

    }

    @Override
    public void confirm() {
        // Only a confirmed dialog logs out; cancel does nothing.
        logout2();
    }

    /**
     * 退出
     */
    private void logout2() {
        // The six removed keys live in the private "SP" file; commit writes synchronously, so they
        // are gone before the session state below is reset.
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        SharedPreferences.Editor se = sp.edit();
        se.remove("access_token");
        se.remove("token_type");
        se.remove("expires_in");
        se.remove("refresh_token");
        se.remove("user_id");
        se.remove("rc_token");
        se.commit();
        // In-memory user and account state are cleared before the heart service is stopped.
        AppState.currentUser = null;
        AccountManager.getInstance().logout();
        Intent it = new Intent();
        it.setClass(this, ServerHeartService.class);
        stopService(it);
        // If the session client's logout throws, the RongIM logout and finish are skipped and the
        // error is only logged, but SplashActivity is still opened below.
        try{
            AppState.sessionClient.logout();
            //调用融云退出
            RongIM.getInstance().getRongIMClient().logout();
            finish();
        }catch (Exception e){
            Log.e("SetingActivity", "loginOut",e);
        }

        // Runs on every path, including after a failed logout call.
        openActivity(SplashActivity.class);
    }
}
