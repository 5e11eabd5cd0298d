/*
 * Dialog that looks up a user by email, then opens either the profile editor, for the signed-in
 * user, or a private chat with the user who was found. It reuses the forget_dialog layout, showing
 * one email field and hiding the amount field and the content text. Confirm runs search(), which
 * checks the field, calls the search endpoint with the access token, and shows loading and alerts
 * through the BaseActivity given to setActivity(). setActivity() must therefore be called before
 * confirm is tapped, and setTitle() and setContext() must be called before the view is created for
 * their text to show.
 */
package cc.selsanix.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.UserInfoEditActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.data.net.http.HttpUtil;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.StringUtil;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchDialog extends DialogFragment implements View.OnClickListener {
    private EditText input;
    private EditText inputAmount;
    /**
     * Text for contentView, applied in onViewCreated(), although that view is hidden there.
     */
    private String context;
    BaseActivity activity;
    private TextView titleView;
    private TextView contentView;
    private String title;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_confirm:  //检索用户
                search();
                break;
            case R.id.text_cancle:
                if (getDialog() != null && getDialog().isShowing() && isResumed())
                    dismiss();
                break;
        }
    }

    private void search(){
        if(StringUtil.isEmpty(input)){
            // Empty input stops here, with an error on the field and no request sent.
            input.setError(getString(R.string.error_login_email));
        }else {
            activity.showLoading("");
            // Uri.encode keeps the email intact inside the query: a "+" is sent as %2B and an "@"
            // as %40.
            HttpUtil.get(ApiUrls.USER_SEARCH+"?access_token=" + AppState.accessToken
                    + "&email=" + Uri.encode(input.getText().toString()), null,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                            activity.hideLoading();
                            Gson gson = new Gson();
                            try {
                                // The response is read as a User, and an empty user_id means no
                                // match. Any exception while parsing or acting on the result is
                                // caught and dropped, after loading has already been hidden.
                                User findU=gson.fromJson(response.toString(), User.class);
                                if (!StringUtil.isEmpty(findU.getUser_id())) {
                                    //如果该用户在本地找不到，则缓存到本地
                                    if(!AppState.userDao.contains(findU.getUser_id())){
                                        AppState.userDao.insert(findU);
                                    }else
                                        AppState.userDao.update(findU);

                                    // Comparing ids decides the target: the signed-in user's own
                                    // id opens the profile editor, and any other id opens a
                                    // private chat titled with that user's full name.
                                    if (AppState.currentUser.getUser_id().equals(findU.getUser_id())) { //本人
                                        Intent intent = new Intent(activity, UserInfoEditActivity.class);
                                        // CLEAR_TOP reuses an UserInfoEditActivity already in the
                                        // task by closing the activities above it, instead of
                                        // stacking another one.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(intent);
                                    } else {
                                        RongIM.getInstance().startPrivateChat(activity,findU.getUser_id(),findU.getFull_name());
                                    }

                                    // Closes only after a match; a miss keeps the dialog open
                                    // under the alert so the email can be edited.
                                    if (getDialog() != null && getDialog().isShowing() && isResumed())
                                        dismiss();

                                } else {
                                    activity.showAlert(getString(R.string.alert_dialog_title),
                                            getString(R.string.person_not_found));
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // All three failure overloads end the same way, whatever the status or
                            // body: loading is hidden and the same not-found alert is shown.
                            activity.hideLoading();
                            activity.showAlert(getString(R.string.alert_dialog_title),
                                    getString(R.string.person_not_found));
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            activity.hideLoading();
                            activity.showAlert(getString(R.string.alert_dialog_title),
                                    getString(R.string.person_not_found));
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                            activity.hideLoading();
                            activity.showAlert(getString(R.string.alert_dialog_title),
                                    getString(R.string.person_not_found));
                        }
                    });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置样式
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleView = ((TextView) view.findViewById(R.id.text_title));
        // The title is clickable but matches no case in onClick(), so a tap on it does nothing.
        titleView.setOnClickListener(this);
        contentView = ((TextView) view.findViewById(R.id.text_content));
        input = ((EditText) view.findViewById(R.id.input));
        inputAmount = ((EditText) view.findViewById(R.id.inputAmount));
        input.setVisibility(View.VISIBLE);
        // Email keyboard and email hint for the search field.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(R.string.error_email_msg);
        inputAmount.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        if (!StringUtil.isEmpty(context))
            contentView.setText(context);
        if (!StringUtil.isEmpty(title))
            titleView.setText(title);

        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancle).setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
