/*
 * A profile-completion form shown during login. It fills name, gender, country, constellation,
 * intro and avatar from the User passed to setUser2, and writes every edit straight back into that
 * same object. setActivity and setUser2 must both be called before the view is created, because
 * onViewCreated reads activity and user. For an avatar change, the user picks the camera or the
 * custom picker from a dialog. onActivityResult then rotates, compresses and saves the image, and
 * asks UserInfoEditPresenter to upload it; showAvatar stores the returned URL. The next button
 * validates name and avatar, sends the user to the server, and on success stores the returned user
 * in the database, the app and AccountManager.
 */
package cc.selsanix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.PicActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.SelectConstellationDialog;
import cc.selsanix.component.SelectHeadPicDialog;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.CountryInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.UserInfoEditPresenter;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.Bimp;
import cc.selsanix.utils.CheckPermissionUtil;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.PhotoSelectUtil;
import cc.selsanix.utils.SoftInputUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import rx.Subscription;

import timber.log.Timber;

public class PerfectUserInfoFragment extends BaseFragment implements View.OnClickListener, SelectConstellationDialog.SelectConstellationListener, SelectHeadPicDialog.SelectHeadPicDialogListener, SelectCountryFragment.SelectCallBack, UserInfoEditPresenter.View {
    private CircleImageView headPic;
    private View rootView;
    private EditText nameEdit;
    private TextView countryNameText;
    private TextView constellationText;
    private LoginActivity activity;
    private RadioButton maleCheck;
    private RadioButton femaleCheck;
    private EditText introEdit; //个人简介

    private UserInfoEditPresenter presenter;
    /**
     * One shared object: the presenter receives the same reference, and every selector and click
     * handler changes it in place.
     */
    private User user = null;
    /**
     * Starts as the current small-avatar URL. After the camera or a picker returns, it becomes a
     * local file path.
     */
    private String headPicPath = null; // 已修改的头像

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and returned again on later calls, so a repeated
        // onCreateView reuses the same views and whatever they hold.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.perfect_user_info_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // countryNameText serves as an "already set up" flag. When the cached root view comes
        // back, the listeners, presenter and field values are not set a second time.
        if (countryNameText == null) {
            View back = view.findViewById(R.id.back);
            back.setOnClickListener(this);
            View cnRl = view.findViewById(R.id.countryRl);
            cnRl.setOnClickListener(this);
            View csRl = view.findViewById(R.id.constellationRl);
            csRl.setOnClickListener(this);
            view.findViewById(R.id.view_next).setOnClickListener(this);
            headPic = (CircleImageView) view.findViewById(R.id.user_head_pic);
            headPic.setOnClickListener(this);
            nameEdit = (EditText) view.findViewById(R.id.name);
            countryNameText = (TextView) view.findViewById(R.id.countryName);
            constellationText = (TextView) view.findViewById(R.id.constellation);
            maleCheck = (RadioButton) view.findViewById(R.id.male_check);
            maleCheck.setOnClickListener(this);
            femaleCheck = (RadioButton) view.findViewById(R.id.female_check);
            femaleCheck.setOnClickListener(this);
            introEdit = (EditText) view.findViewById(R.id.et_self);

            presenter = new UserInfoEditPresenter(activity);
            presenter.setView(this);
            presenter.setUser(user);
            presenter.setChanged(false);
            // From here on, user must be non-null; every line below reads it.
            Glide.with(getContext()).load(user.getAvatar_small()).crossFade().error(R.drawable.default_avatar_user).into(headPic);
            constellationText.setText(UserUtil.getConstellationName(getContext(), user));
            if (!StringUtil.isEmpty(user.getFull_name())) {
                nameEdit.setText(user.getFull_name());
            }
            // Gender 1 checks male and -1 checks female; any other value leaves both unchecked.
            if (1 == user.getGender()) {
                maleCheck.setChecked(true);
            } else if (-1 == user.getGender()) {
                femaleCheck.setChecked(true);
            }
            countryNameText.setText(FileReadUtil.getCountryInfo(activity, user.getCountry()).getName());
            if (user.getIntro() != null) {
                String intro = user.getIntro().trim();
                introEdit.setText(intro);
            }
            headPicPath = user.getAvatar_small();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_head_pic: {
                String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
                // The picture dialog opens only when checkPermissions returns true. Otherwise this
                // click does nothing more.
                if (CheckPermissionUtil.checkPermissions(permission, 393, activity)) {
                    showHeadPicDialog();
                }
                break;
            }
            case R.id.countryRl:
                activity.showCountrySelect(this);
                break;
            case R.id.back:
                // Leaving asks for confirmation first. Confirming logs out and returns to the
                // login screen; cancelling keeps the form.
                activity.showMessageDialog(getString(R.string.tip), getString(R.string.login_perfect_tips), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        AccountManager.getInstance().logout();
                        activity.showLogin();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.constellationRl: {
                SelectConstellationDialog d = new SelectConstellationDialog();
                d.setSelectConstellationListener(this);
                d.show(getChildFragmentManager(), "dialog");
                break;
            }
            case R.id.view_next: {
                String name = nameEdit.getText().toString();
                // Checks run in order: a name is required first, then an uploaded avatar that is
                // not the default. Either failure shows a toast and sends nothing.
                if (StringUtil.isEmpty(name)) {
                    activity.showToast(getResources().getString(R.string.nickhint));
                    return;
                }
                if (StringUtil.isEmpty(user.getAvatar_original()) || UserUtil.isDefaultAvatar(user)) {
                    activity.showToast(getResources().getString(R.string.uploadphoto));
                    return;
                }
                String url = user.getAvatar_original();
                // Sends only the part from "uploads" onward when that text occurs. For example,
                // "x/uploads/a.jpg" becomes "uploads/a.jpg"; a value without it is sent whole.
                int index = url.indexOf("uploads");
                url = -1 != index ? url.substring(index, url.length()) : user.getAvatar_original();
                user.setFull_name(name);
                user.setIntro(introEdit.getText().toString());
                // The typed name and intro are written into user before the request. The
                // activity's loading actions are passed along with it, and the subscription is
                // kept in subscriptions.
                Subscription subscription = NetworkManager.getInstance().perfectUserInfo(user, url, activity.showLoadingAction, activity.dismissLoadingAction).subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // The server's user replaces the local one. It is then written to the
                        // database, to the app, and through saveUser to AccountManager, in that
                        // order.
                        PerfectUserInfoFragment.this.user = user;
                        DataHelper.getInstance().saveUser(user);
                        SelsaNixApp.app.setUser(PerfectUserInfoFragment.this.user);
                        activity.showToast(getResources().getString(R.string.perfect_info) + getResources().getString(R.string.onlineSuccess));
                        saveUser();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        super.onFailure(e);
                        activity.showToast(e.getMessage());
                    }
                });
                subscriptions.add(subscription);
                break;
            }
            case R.id.male_check: {
                // Gender goes into user as soon as a radio button is tapped, not when the form is
                // submitted.
                user.setGender(1);
                break;
            }
            case R.id.female_check: {
                user.setGender(-1);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 is the camera result and 7 the custom picker, both started in
        // OnSelectModer; 6 reads a gallery result through PhotoSelectUtil. Any exception in this
        // handling is logged and swallowed.
        try {
            Bitmap bitmap = null;
            // 相机缩略图
            if (requestCode == 5) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The camera wrote its image to headPicPath. The EXIF rotation is read
                        // before saveBitmap rewrites that file, and the rotated, compressed result
                        // is then saved back to the same path, shown and uploaded.
                        int degree = null != headPicPath ? ImageUtil.getExifRotation(headPicPath) : 0;
                        bitmap = Bimp.decodeBitmap(headPicPath);
                        try {
                            ImageUtil.saveBitmap(headPicPath, false, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (null != headPicPath) {
                            if (0 != degree) {
                                bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                            }
                            Bitmap compressedImage = ImageUtil.compressBitmap(bitmap);
                            // compressBitmap may return null; in that case the uncompressed bitmap
                            // is saved instead.
                            ImageUtil.saveBitmap(new File(headPicPath), null != compressedImage ? compressedImage : bitmap);
                            Glide.with(getContext()).load(new File(headPicPath)).error(R.drawable.im_default_pic).into(headPic);
                            presenter.uploadAvatar(headPicPath);
                        }
                        break;
                }
            }
            // 处理相册回调
            if (requestCode == 6) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The picked image is rotated and then copied to a new file through
                        // PhotoSelectUtil.saveBitmap. headPicPath points at that copy, while the
                        // preview loads the source file.
                        String savePath = PhotoSelectUtil.getImagePath(getContext(), data);
                        int degree = ImageUtil.getExifRotation(savePath);
                        bitmap = Bimp.decodeBitmap(savePath);
                        if (0 != degree) {
                            bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                        }
                        if (null != bitmap) {
                            Glide.with(getContext()).load(new File(savePath)).error(R.drawable.im_default_pic).into(headPic);
                            headPicPath = PhotoSelectUtil.saveBitmap(bitmap);
                            Bitmap compressedImage = ImageUtil.compressBitmap(bitmap);
                            ImageUtil.saveBitmap(new File(headPicPath), null != compressedImage ? compressedImage : bitmap);
                            presenter.uploadAvatar(headPicPath);
                        }
                        break;
                }
            }
            // 处理自定义相册回调
            if (requestCode == 7 && null != data) {
                String savePath = data.getStringExtra("pic_path");
                if (null != savePath) {
                    int degree = ImageUtil.getExifRotation(savePath);
                    bitmap = Bimp.decodeBitmap(savePath);
                    if (0 != degree) {
                        bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                    }
                    if (null != bitmap) {
                        Glide.with(getContext()).load(new File(savePath)).error(R.drawable.im_default_pic).into(headPic);
                        headPicPath = PhotoSelectUtil.saveBitmap(bitmap);
                        Bitmap compressedImage = ImageUtil.compressBitmap(bitmap);
                        ImageUtil.saveBitmap(new File(headPicPath), null != compressedImage ? compressedImage : bitmap);
                        presenter.uploadAvatar(headPicPath);
                    }
                }
            }
            // Hands user to the presenter again after every result, including when no branch above
            // matched.
            presenter.setUser(user);
        } catch (Exception e) {
            Timber.e(e, "PerfectUserInfoFragment");
        }
    }

    private void saveUser() {
        AccountManager.getInstance().saveUser(user, false);
    }

    private void showHeadPicDialog() {
        // Hides the keyboard first, so it is not left open behind the dialog.
        SoftInputUtil.hideSoftInput(activity);
        SelectHeadPicDialog d = new SelectHeadPicDialog();
        d.setEnterTransition(R.anim.dialog_enter);
        d.setExitTransition(R.anim.dialog_exit);
        d.setSelectHeadPicDialogListener(this);
        d.show(getChildFragmentManager(), "SelectHeadPicDialog");
    }

    public void setActivity(LoginActivity activity) {
        this.activity = activity;
    }

    public void setUser2(User user) {
        this.user = user;
    }

    @Override
    public void OnSelectModer(int moder) {
        // Choice 0 opens the camera and choice 1 opens PicActivity in mode 1 for result 7; any
        // other value does nothing.
        switch (moder) {
            case 0:
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                String filePath = AndroidUtilities.createImageFile().getAbsolutePath();
                String regheadpics = "regheadpic.jpg";
                // Keeps the directory of the new image file but swaps in a fixed name. For
                // example, "/dir/IMG_1.jpg" gives "/dir/regheadpic.jpg", so every capture reuses
                // that one file.
                headPicPath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + regheadpics;
                File file = new File(headPicPath);
                if (null != file) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                startActivityForResult(intent, 5);
                break;
            case 1:
                Intent intent1 = new Intent(activity, PicActivity.class);
                intent1.putExtra("mode", 1);
                startActivityForResult(intent1, 7);
                break;
        }
    }

    @Override
    public void showAvatar(String url) {
        user.setAvatar_original(url);
    }

    @Override
    public void onSelect(CountryInfo info) {
        // A null selection is ignored. Otherwise the label shows the country name, and the value
        // from getC is stored on user.
        if (null != info) {
            countryNameText.setText(info.getName());
            user.setCountry(info.getC());
        }
    }

    @Override
    public void onSelectConstellation(int selectedConstellation) {
        // Stores the selection first, because the label text is computed from user.
        user.setConstellation(selectedConstellation);
        constellationText.setText(UserUtil.getConstellationName(getContext(), user));
    }
}
