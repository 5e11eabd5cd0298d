/*
 * Runs the second registration step: the User passed in the "user" extra is shown in a
 * ProfileOtherInfoFragment, and the submit menu item sends a multipart register request with a
 * signed verify query string. The static saveUser carries fragment edits across a back navigation:
 * syncFragmentUser fills it from the fragment, initLayout copies its country, birthday and
 * language lists onto the incoming user, and onCallBack clears it. isSubmitting blocks repeat
 * sends while a request is pending. onCallBack posts a password-grant token request with the email
 * and password that were submitted.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.fragment.ProfileOtherInfoFragment;
import cc.selsanix.net.handler.LoginResponseHandler;
import cc.selsanix.net.handler.RegisterResponseHandler;
import cc.selsanix.net.http.client.ContentTypes;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.utils.DeviceInfo;
import cc.selsanix.utils.StringUtil;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Date;

public class RegProfileOtherInfoActivity extends BaseActivity {

    private ProfileOtherInfoFragment infoFragment;

    private  User user;
    private boolean isSubmitting = false;
    /**
     * Static, so it outlives this activity instance and is shared by every instance in the
     * process; only onCallBack sets it back to null.
     */
    private static User saveUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        checkLogin = false;
        showBack = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_profile_info);
        initLayout();
    }

    @Override
    protected boolean syncFragmentUser() {
        // Snapshots the fragment's current input before the base class runs, so the next
        // initLayout can restore it onto the user from the intent.
        saveUser = infoFragment.collectUser();
        return super.syncFragmentUser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            action_submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitleText(getString(R.string.title_activity_reg_profile_other_info));
    }

    /**
     * Public so code outside this class can allow another submit; inside this class only the catch
     * block in action_submit clears the flag.
     */
    public void resetSubmitting() { isSubmitting = false; }

    private void initLayout() {

        Intent intent = getIntent();
        // The extra must be present whenever saveUser is set, since the setters below are called
        // on it.
        user = (User)intent.getParcelableExtra("user");
        if (saveUser != null) {
            //恢复返回前保存的信息
            user.setCountry(saveUser.getCountry());
            user.setBirthday(saveUser.getBirthday());
            user.setMotherLangs(saveUser.getMotherLangs());
            user.setSecondLangss(saveUser.getSecondLangss());
        }
        infoFragment = new ProfileOtherInfoFragment();
        // The user is handed over before the fragment is added, so the fragment starts from the
        // restored values.
        infoFragment.setUser(user);
        getSupportFragmentManager().beginTransaction().add(R.id.profile_fragment_container, infoFragment).commit();
    }

    /**
     * 提交注册
     */
    private void action_submit() {
        // Invalid input sends nothing and leaves isSubmitting untouched.
        if (infoFragment.validateInfo()) {
            // Stays true until resetSubmitting is called or sending fails, so repeated taps send one request.
            if (!isSubmitting) {
                isSubmitting = true;
                // Replaces the intent user with the fragment's data; onCallBack later reads email
                // and password from this object.
                user = infoFragment.collectUser();
                try {
                    // Builds "stamp:hash:signature": stamp is seconds since the epoch, hash is the
                    // MD5 of serial + device id + serial, and signature is the MD5 of stamp,
                    // AppState.verifyKey and hash joined in that order; for stamp 1000 and hash h
                    // the value is 1000:h:md5("1000" + key + h).
                    long stamp = new Date().getTime()/1000;
                    String hash = StringUtil.md5(DeviceInfo.getSerial() + DeviceInfo.getDeviceId(this) + DeviceInfo.getSerial());
                    String verify = stamp+":"+hash+":"+ cc.selsanix.utils.StringUtil.md5(stamp+AppState.verifyKey+hash);
                    // The verify value goes in the query string rather than in the form fields.
                    String registerUrl = ApiUrls.REGISTER + "?verify="+verify;

                    RegisterResponseHandler handler = new RegisterResponseHandler(this);
                    RequestParams rp = new RequestParams();
                    rp.put("email", user.getEmail());
                    rp.put("password", user.getPassword());
                    rp.put("full_name", user.getFull_name());
                    rp.put("birthday", user.getBirthday());
                    // Sent as a file part; a null avatar path or a missing file throws here and
                    // ends in the catch block below.
                    rp.put("avatar", new File(user.getAvatar()), ContentTypes.getType("cur"));
                    rp.put("gender", user.getGender());
                    rp.put("country", user.getCountry());
                    rp.put("code", user.getCode());
                    // Each language becomes two indexed fields, e.g. the first mother language
                    // gives mother_langs[0][language_id] and mother_langs[0][level]; both lists
                    // must be non-null, and an empty list adds no fields.
                    for (int i = 0; i < user.getMotherLangs().size(); i++) {
                        LanguageInfo info = user.getMotherLangs().get(i);
                        rp.put("mother_langs[" + i + "][language_id]", info.getLanguage_id());
                        rp.put("mother_langs[" + i + "][level]", info.getLevel());
                    }
                    for (int i = 0; i < user.getSecondLangss().size(); i++) {
                        LanguageInfo info = user.getSecondLangss().get(i);
                        rp.put("second_langs[" + i + "][language_id]", info.getLanguage_id());
                        rp.put("second_langs[" + i + "][level]", info.getLevel());
                    }
                    // Progress is shown only after every parameter is built, so the catch block's
                    // dismissProgress covers a failure during the post.
                    showProgress(getString(R.string.waiting_msg));
                    HttpClient.post(this, registerUrl, rp, handler);
                } catch (Exception e) {
                    // Any failure while building or sending resets the guard, so the user can tap
                    // submit again.
                    e.printStackTrace();
                    isSubmitting = false;
                    dismissProgress();
                    showToast(getString(R.string.register_fail_msg));
                }
            }
        }
    }

    @Override
    public void onCallBack() {
        //请求令牌
        saveUser = null;
        // With saveUser cleared, a later registration starts from the intent data only; the token
        // form uses the password grant with the client credentials from ApiUrls, and the handler
        // is given the email.
        LoginResponseHandler lh = new LoginResponseHandler(this, user.getEmail());
        final RequestParams reqParms = new RequestParams();
        reqParms.put("grant_type",    "password");
        reqParms.put("client_id",     ApiUrls.CLIENT_ID);
        reqParms.put("client_secret", ApiUrls.CLIENT_SECRET);
        reqParms.put("username",      user.getEmail());
        reqParms.put("password",      user.getPassword());
        HttpClient.post(this, ApiUrls.TOKEN, reqParms, lh);
    }
}
