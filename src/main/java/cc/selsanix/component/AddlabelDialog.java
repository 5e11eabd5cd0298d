/*
 * Asks the user for a short label in a dialog. It reuses the forget_dialog layout, with a blank
 * title, a fixed hint text and a visible input limited to 12 characters. Confirm passes non-empty
 * text to the listener and closes. Cancel calls the listener's cancle and closes. setActivity must
 * be called before the view is created, because onViewCreated and onClick read strings through
 * that activity.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.utils.StringUtil;

/**
 * 输入框对话框
 */
public class AddlabelDialog extends DialogFragment implements View.OnClickListener {

	private TextView titleView;
	private TextView contentView;
	private EditText input;
	/**
	 * Used for string lookups; must be set through setActivity before the view is created, or
	 * those lookups fail.
	 */
	private BaseActivity activity;
	
	private String context;
	private String title;
	
	private AlertDialogInputListener alertDialogInputListener;

	public interface AlertDialogInputListener {
		void confirm(String input);
		void cancle();
	}

	@Override
	public void onClick(View v) {

		// With no listener set, both buttons do nothing and the dialog stays open.
		if (alertDialogInputListener == null) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.text_confirm:
			// Empty input shows an error on the field and keeps the dialog open, so confirm is
			// never called with empty text.
			if(StringUtil.isEmpty(input)){
				input.setError(activity.getString(R.string.add_label_tip_error));
			} else{
				alertDialogInputListener.confirm(input.getText().toString());
				dismiss();
			}
			break;
		case R.id.text_cancle:
			alertDialogInputListener.cancle();
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 is the normal style, with the full-screen translucent theme applied.
		setStyle(0, R.style.AppTheme_Dialog_FullScreen_Translucent);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forget_dialog, container);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		
		titleView = (TextView) view.findViewById(R.id.text_title);
		titleView.setText("");
		contentView = (TextView) view.findViewById(R.id.text_content);
		contentView.setText(activity.getString(R.string.add_label_tip));
		input = (EditText) view.findViewById(R.id.input);
		// Caps typed input at 12 characters.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		input.setVisibility(View.VISIBLE);
		view.findViewById(R.id.text_confirm).setOnClickListener(this);
		view.findViewById(R.id.text_cancle).setOnClickListener(this);
	}
	
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
		
	}

	public void setAlertDialogInputListener(AlertDialogInputListener alertDialogInputListener) {
		this.alertDialogInputListener = alertDialogInputListener;
	}
	
	public void setContext(String context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
