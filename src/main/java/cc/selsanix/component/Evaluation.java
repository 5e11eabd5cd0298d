/*
 * Shows a non-cancelable prompt for one order and user, filled with that user's avatar and full
 * name, and routes its two buttons by showType. With showType 0 the action button opens
 * EvaluationActivity for the order. With 1 the texts change to a refund-submitted notice, the
 * action button opens a customer-service chat, and closing also finishes the host activity.
 * setShowType must be called before show, because the texts are chosen while the dialog is built.
 */
package cc.selsanix.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.EvaluationActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.File;

public class Evaluation implements View.OnClickListener{
	private Context context;
	private Dialog dialog;
	private String order_num;
	private String userId;
	/**
	 * Other values keep the default texts, act like 0 on close and like 1 on the action button.
	 */
	private int showType = 0;

	public Evaluation(Context context, String order_num, String userId) {
		this.context = context;
		this.order_num = order_num;
		this.userId = userId;
	}

	public Dialog getAlertDialog() {
		FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.evaluationr, null);
		dialog = new android.app.AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		// Content is set after show so the custom layout replaces the one the alert dialog
		// installs when first shown.
		dialog.show();
		dialog.getWindow().setContentView(frameLayout);

		frameLayout.findViewById(R.id.close).setOnClickListener(this);
		frameLayout.findViewById(R.id.send_label).setOnClickListener(this);


		ImageView user_head_pic = (ImageView) frameLayout.findViewById(R.id.user_head_pic);
		TextView user_name = (TextView) frameLayout.findViewById(R.id.user_name);
		TextView status_label = (TextView) frameLayout.findViewById(R.id.status_label);
		TextView message_label = (TextView) frameLayout.findViewById(R.id.message_label);
		TextView title = (TextView) frameLayout.findViewById(R.id.title);
		TextView send_label = (TextView) frameLayout.findViewById(R.id.send_label);

		if(showType==1){
			status_label.setText(context.getString(R.string.submitted));
			message_label.setText(context.getString(R.string.waiting_operate));
			title.setText(context.getString(R.string.refund_b));
			send_label.setText(context.getString(R.string.contact_customer_service));
		}

		// Needs a user with a small-avatar URL. The file name is the text after the last slash, so
		// "a/b/face.png" gives "face.png". A cached copy under cacheDir/image is decoded directly;
		// otherwise the image loader fetches the URL.
		User user = AppState.userManager.getUser(userId);
		String avatar_small = user.getAvatar_small();
		String imageName = avatar_small.substring(avatar_small.lastIndexOf("/")+1, avatar_small.length());
		File file = new File(AppState.cacheDir+"/image/"+imageName);
		if(file.exists()){
			user_head_pic.setImageBitmap(ImageUtil.loadBitmap(file));
		}else{
			ImageLoader.getInstance().displayImage(user.getAvatar_small(), user_head_pic, new AvatarLoadListener());
		}

		user_name.setText(user.getFull_name());

		return dialog;
	}

	/**
	 * Any exception from dismiss is swallowed, so this can run when the dialog was never built or
	 * is already gone.
	 */
	public void hide() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Finishing casts the context to BaseActivity, so with showType 1 the dialog must be built
	 * with a BaseActivity context.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.close:
				if(showType==1){
					((BaseActivity)context).finish();
				}
				hide();
				break;
			case R.id.send_label:
				hide();
				if(showType==0) {
					Intent intent = new Intent(context, EvaluationActivity.class);
					intent.putExtra("show_type", "teach");
					intent.putExtra("order_sn", order_num);
					intent.putExtra("user_id", userId);
					// CLEAR_TOP finishes the activities above an EvaluationActivity already in the
					// task instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}else{
					RongIM.getInstance().startCustomerServiceChat(context, "CUSTOMER_SERVICE_ID", context.getString(R.string.customer_service));
					((BaseActivity)context).finish();
				}
				break;

		}
	}

	/**
	 * Builds and shows a new dialog, replacing any earlier reference that hide would dismiss.
	 */
	public void show() {
		dialog = getAlertDialog();
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
