/*
 * Holds the first step of a profile form: avatar, name, email, password, gender and an optional
 * code. The avatar comes from the camera or an in-app picker, chosen in SelectHeadPicDialog.
 * onActivityResult decodes the image, undoes its EXIF rotation, shows it and saves it; the saved
 * path goes into avatarPath. The host calls validateInput, which reports only the first invalid
 * field, and then collectUser, which copies the fields into the User made in onViewCreated. Both
 * need the view to exist.
 */
package cc.selsanix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.PicActivity;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.SelectHeadPicDialog;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.SoftInputUtil;
import cc.selsanix.utils.AlbumHolder;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.PhotoSelectUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.Bimp;

public class ProfileMainInfoFragment extends Fragment implements View.OnClickListener, SelectHeadPicDialog.SelectHeadPicDialogListener {

	private CircleImageView avatarView;

	private RadioGroup sexGroup;

	private EditText nameEdit;
	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText codeEdit;
	private User user;

	/**
	 * Path of the saved avatar image. Empty means none chosen; validateInput needs one, and the
	 * gender clicks only swap the placeholder while it is empty.
	 */
	private String avatarPath;

	/**
	 * Set by the host through setCodeRequired. When true, validateInput also needs the code field.
	 */
	private boolean codeRequired = false;

	private void showHeadPicDialog() {
		// Hides the keyboard first so it doesn't stay over the dialog.
		SoftInputUtil.hideSoftInput(getActivity());
		final SelectHeadPicDialog dialog = new SelectHeadPicDialog();
		dialog.setEnterTransition(R.anim.dialog_enter);
		dialog.setExitTransition(R.anim.dialog_exit);
		dialog.setSelectHeadPicDialogListener(this);
		dialog.show(getActivity().getSupportFragmentManager(), "SelectHeadPicDialog");
	}
	
	@Override
	public void OnSelectModer(int moder) {
		// 0 opens the camera with request 2, and 1 opens PicActivity in mode 1 with request 7.
		// Other values do nothing.
		switch (moder) {
		case 0:
			Intent intent = PhotoSelectUtil.createCaptureIntent();
			startActivityForResult(intent, 2);
			break;
		case 1:
			Intent pic_intent = new Intent(getActivity(), PicActivity.class);
			pic_intent.putExtra("mode", 1);
			startActivityForResult(pic_intent, 7);
			break;
		}
	}

	/**
	 * Fills and returns the same User object on every call. Gender maps male to 1, female to -1
	 * and neither to 0.
	 */
	public User collectUser() {
		user.setAvatar(avatarPath);
		user.setEmail(emailEdit.getText().toString());
		user.setFull_name(nameEdit.getText().toString());
		user.setPassword(passwordEdit.getText().toString());
		int genderValue = 0;
		if (sexGroup.getCheckedRadioButtonId() == R.id.male_check) {
			genderValue = 1;
		} else if (sexGroup.getCheckedRadioButtonId() == R.id.female_check) {
			genderValue = -1;
		}
		user.setGender(genderValue);
		user.setCode(codeEdit.getText().toString());
		return user;
	}

	public void setCodeRequired(boolean codeRequired) {
		this.codeRequired = codeRequired;
	}

	public boolean validateInput() {
		boolean validated = false;
		// Checks run in order and stop at the first failure, which is the only one marked. For
		// example, a valid name with email "abc" marks only the email field. A 5-character
		// password such as "12345" fails the length check of at least 6.
		if (StringUtil.isEmpty(nameEdit)) {
			nameEdit.setError(getString(R.string.error_name_msg));
		} else if (StringUtil.isEmpty(emailEdit)
				|| !StringUtil.isEmail(emailEdit.getText().toString())) {
			emailEdit.setError(getString(R.string.error_email_msg));
		} else if (StringUtil.isEmpty(passwordEdit)
				|| passwordEdit.length() < 6) {
			passwordEdit.setError(getString(R.string.error_psw_msg));
		} else if(StringUtil.isEmpty(avatarPath) ){
			// A missing avatar can't take a field error, so it is reported with a toast.
			Toast.makeText(getActivity(), getString(R.string.select_head), Toast.LENGTH_SHORT).show();
		}else if (codeRequired && StringUtil.isEmpty(codeEdit)) {
			codeEdit.setError(getString(R.string.error_code_msg));
		} else {
			validated = true;
		}
		return validated;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Camera result: the bitmap is saved first so the EXIF rotation can be read from a file.
		// It is then rotated, shown and saved again, and avatarPath points to the second file.
		if (requestCode == 2) {

			switch (resultCode) {
			case Activity.RESULT_OK:

				Bitmap bitmap = PhotoSelectUtil.getBitmapFromResult(intent);
				avatarPath = PhotoSelectUtil.saveBitmap(bitmap, 50);
				if(bitmap!=null){
					int degree = ImageUtil.getExifRotation(avatarPath);
					if(degree != 0){
						bitmap = ImageUtil.rotateBitmap(bitmap, degree);
					}
				}
				avatarView.setImageBitmap(bitmap);
				avatarPath = PhotoSelectUtil.saveBitmap(bitmap, 50);
			// RESULT_OK falls through to here and only reaches the break.
			case Activity.RESULT_CANCELED:
				break;
			default:
			}
			
		} else if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String path = PhotoSelectUtil.getImagePath(getActivity(), intent);
				int degree = ImageUtil.getExifRotation(path);
				Bitmap b = Bimp.decodeBitmap(path);
				if(degree != 0){
					b = ImageUtil.rotateBitmap(b, degree);
				}
				// If decoding fails, the shown avatar and avatarPath stay as they were.
				if (b != null) {
					avatarView.setImageBitmap(b);
					avatarPath = PhotoSelectUtil.saveBitmap(b);
				}
			case Activity.RESULT_CANCELED:
				break;
			default:
			}
		}else if(requestCode == 7) {
			if (intent != null) {
				String p = intent.getStringExtra("pic_path");
				int degree = ImageUtil.getExifRotation(p);
				Bitmap b = Bimp.decodeBitmap(p);
				if(degree != 0){
					b = ImageUtil.rotateBitmap(b, degree);
				}
				if (b != null) {
					avatarView.setImageBitmap(b);
					avatarPath = PhotoSelectUtil.saveBitmap(b);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_head_pic:
			showHeadPicDialog();
			break;
		case R.id.user_head_area:
			showHeadPicDialog();
			break;	
		case R.id.male_check:
			// Swaps the gender placeholder only while no real avatar has been chosen.
			if (StringUtil.isEmpty(avatarPath)) {
				avatarView.setImageResource(R.mipmap.reg_male_hand);
			}
			break;
		case R.id.female_check:
			if (StringUtil.isEmpty(avatarPath)) {
				avatarView.setImageResource(R.mipmap.reg_female_hand);
			}
			break;
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_main_info,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View userHeadArea = view.findViewById(R.id.user_head_area);
		userHeadArea.setOnClickListener(this);
		avatarView = (CircleImageView) view.findViewById(R.id.user_head_pic);
		avatarView.setOnClickListener(this);
		sexGroup = (RadioGroup) view.findViewById(R.id.select_sex);
		nameEdit = (EditText) view.findViewById(R.id.username);
		emailEdit = (EditText) view.findViewById(R.id.email);
		passwordEdit = (EditText) view.findViewById(R.id.psw);
		codeEdit = (EditText) view.findViewById(R.id.code);
		View maleCb = view.findViewById(R.id.male_check);
		maleCb.setOnClickListener(this);
		View femaleCb = view.findViewById(R.id.female_check);
		femaleCb.setOnClickListener(this);
		// A new User is made each time the view is created, so values from an earlier view are
		// lost.
		user = new User();
	}
}
