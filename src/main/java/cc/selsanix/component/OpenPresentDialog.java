/*
 * Shows a full-screen translucent dialog with a user's avatar and name and a message taken from
 * its arguments, plus an open button and a close button. Opening sends the present id to the
 * network manager, showing the host activity's loading indicator while the request runs. On
 * success it starts the present list screen with the original arguments plus the returned module,
 * then dismisses itself.
 */
package cc.selsanix.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.OpenPresentListActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.PresentModule;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;

import com.bumptech.glide.Glide;

import rx.Subscription;

public class OpenPresentDialog extends DialogFragment implements View.OnClickListener{
    public static final String TAG = OpenPresentDialog.class.getName();
    /**
     * Arguments should hold "user" (a Parcelable User), "msg" and "present_id"; onViewCreated and
     * onClick read these keys.
     */
    public static OpenPresentDialog newInstance(Bundle bundle){
        OpenPresentDialog f = new OpenPresentDialog();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the theme to apply.
        setStyle(STYLE_NORMAL,R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_open_present,container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ImageView ivHead = (ImageView) view.findViewById(R.id.user_head_pic);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_msg_content);
        view.findViewById(R.id.btn_open).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            User user = bundle.getParcelable("user");
            String msg = bundle.getString("msg");
            // Avatar, name and message are filled only when a user is present; otherwise the
            // layout's defaults remain.
            if (user != null) {
                Glide.with(SelsaNixApp.appContext).load(user.getAvatar_small()).into(ivHead);
                tvName.setText(user.getFull_name());
                tvContent.setText(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                String presentId = getArguments().getString("present_id");
                // The host must be a BaseActivity, since its loading actions and subscription set
                // are used.
                final BaseActivity activity = (BaseActivity) getActivity();
                Subscription prensentSubscription = NetworkManager.getInstance().openPresentMoney(presentId, activity.showLoadingAction, activity.dismissLoadingAction).subscribe(new HttpResponseSubscriber<PresentModule>() {
                    @Override
                    public void onSuccess(PresentModule presentModule) {
                        Intent intent = new Intent(activity,OpenPresentListActivity.class);
                        Bundle bundle = getArguments();
                        // The arguments bundle itself gains the result, so the new screen also
                        // receives user, msg and present_id.
                        bundle.putParcelable("PresentModule",presentModule);
                        intent.setAction("open present");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dismiss();
                    }
                });
                // The subscription is added to the activity's composite subscription alongside its
                // other requests.
                activity.compositeSubscription.add(prensentSubscription);
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }
}
