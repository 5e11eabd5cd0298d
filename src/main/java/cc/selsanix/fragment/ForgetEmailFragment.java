/*
 * Forgot-password screen that asks for an email address and requests a reset message for it. The
 * host LoginActivity must be set through setLoginActivity before any click, since going back,
 * validation messages, loading and the request's subscription all go through it. Submitting checks
 * the address locally and only then calls resetPassword. A tip window is shown on success and the
 * error message on failure.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.component.TipsWindow;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;

import com.google.gson.JsonElement;

import java.util.HashMap;

import rx.Subscription;

public class ForgetEmailFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private EditText emailInput;
    private LoginActivity loginActivity;
    private TextView tipsView;

    Animation upAnimation, downAnimation;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view and both animations are created once per fragment instance and reused when
        // the view is recreated.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.forget_eamil_fragment, null);

            upAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_up_500);
            downAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_down_500);


        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailInput = (EditText) view.findViewById(R.id.email);
        view.findViewById(R.id.submit).setOnClickListener(this);
        tipsView = (TextView) view.findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);
        view.findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                loginActivity.onBackPressed();
                break;
            case R.id.submit:
                sendResetEmail(emailInput.getText().toString());

                break;
        }
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void sendResetEmail(final String email) {

        String title  = loginActivity.getString(R.string.tip);
        // Empty input and malformed addresses are rejected with a dialog before anything is sent.
        // The empty check runs first, so an empty field gets the missing-email message rather than
        // the format one.
        if (StringUtil.isEmpty(email)) {
            loginActivity.showMessage(title, loginActivity.getString(R.string.error_login_email), null);
            return;
        }
        if (!StringUtil.isEmail(email)) {
            loginActivity.showMessage(title, loginActivity.getString(R.string.error_email), null);
            return;
        }

        // Loading is shown right away, and the show and dismiss actions are also handed to the
        // request.
        loginActivity.showLoading("");

        HashMap<String, String> params = new HashMap<>();
        params.put("account", email);
        Subscription s = NetworkManager.getInstance().resetPassword(email, loginActivity.showLoadingAction, loginActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                               @Override
                               public void onSuccess(JsonElement o) {
                                   // Formats the entered address into reset_email_tips so the tip
                                   // names the address the mail was sent to.
                                   String text = String.format(getString(R.string.reset_email_tips), email);
                                   new TipsWindow().showTips(getActivity(), text);
                               }

                               @Override
                               public void onFailure(ApiException e) {
                                   super.onFailure(e);
                                   // The base failure handling runs first; the exception text is
                                   // shown only when an exception object was passed.
                                   if (e != null){
                                   loginActivity.showMessage(loginActivity.getString(R.string.tip), e.getMessage(), null);
                                   }

                               }
                           }

                );
        // The subscription is held by the activity's composite, so it lives with the activity
        // rather than with this fragment.
        loginActivity.compositeSubscription.add(s);


    }
}
