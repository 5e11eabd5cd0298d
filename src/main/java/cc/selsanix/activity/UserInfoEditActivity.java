/*
 * Lets the signed-in user complete or edit a profile: avatar, name, gender, country, constellation
 * and self-introduction. onCreate copies the app's current user into two User objects: user keeps
 * the original values and edited collects changes. initViews fills the widgets from edited and
 * gives edited to a UserInfoEditPresenter. An avatar pick goes through OnSelectModer to the camera
 * or PicActivity and comes back in onActivityResult, where the image is compressed, saved to a
 * file and passed to presenter.uploadAvatar; showAvatar then records a path in edited. Submitting
 * checks the name and avatar, sends edited to NetworkManager.perfectUserInfo and, on success,
 * stores and broadcasts the returned user, while a back press compares user with edited before
 * letting the screen close.
 */
package cc.selsanix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.SelectConstellationDialog;
import cc.selsanix.component.SelectHeadPicDialog;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.CountryInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.fragment.ProfileFragment;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.UserInfoEditPresenter;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 完善个人信息
 */
public class UserInfoEditActivity extends BaseActivity implements SelectConstellationDialog.SelectConstellationListener,
        SelectHeadPicDialog.SelectHeadPicDialogListener, UserInfoEditPresenter.View {

    private CircleImageView headPicView;// 头像
    private TextView nameView;// 用户名称
    private TextView countryView;// 国籍
    private TextView constellationView;// 星座

    private RadioButton maleCheck;
    private RadioButton femaleCheck;
    private EditText introEdit;// 自我介绍
    /**
     * Replaced by the app's current user in onCreate and by the server's user after a successful
     * submit. isUserInfoChanged measures every edit against it.
     */
    private User user = new User();// 用于存储服务器返回的原始数据
    /**
     * Bound to the same view as nameView. Only this field is read back, both at submit time and by
     * the change check.
     */
    private TextView mName;
    private View root;
    /**
     * Created in initViews. It receives edited as its user and gets each new local avatar file to
     * upload.
     */
    private UserInfoEditPresenter presenter;
    /**
     * Filled field by field from user in onCreate and again after a successful submit, so both
     * objects start out equal.
     */
    private User edited = new User(); // 用于储存编辑后的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The seven editable fields are copied into the separate edited object rather than sharing
        // user. Edits therefore never touch the app's current user until a submit succeeds.
        user = SelsaNixApp.instance.getCurrentUser();
        edited.setFull_name(user.getFull_name());
        edited.setAvatar_small(user.getAvatar_small());
        edited.setAvatar_original((user.getAvatar_original()));
        edited.setConstellation(user.getConstellation());
        edited.setCountry(user.getCountry());
        edited.setIntro(user.getIntro());
        edited.setGender(user.getGender());
        setContentView(R.layout.perfect_user_info);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The submit action runs soElse; the selection still falls through to the base
            // handler.
            case R.id.action_submit:
                soElse();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Path of the local avatar file. It starts as the small avatar URL from initViews, becomes the
     * camera output path before a capture, and is then replaced by the path of the saved
     * compressed copy.
     */
    private String headPicPath = null;

    /**
     * Sends no request when the name is empty or the avatar is empty or the default one. Each of
     * these cases shows its own toast.
     */
    private void soElse() {
        String nick = mName.getText().toString();
        if (StringUtil.isEmpty(nick)) {
        	showToast(getResources().getString(R.string.nickhint));
            return;
        }
        if (StringUtil.isEmpty(edited.getAvatar_original()) || UserUtil.isDefaultAvatar(edited)) {
        	showToast(getResources().getString(R.string.uploadphoto));
            return;
        }
        edited.setFull_name(nick);
        // Example: a value "a/uploads/b.jpg" is sent as "uploads/b.jpg"; a value without "uploads"
        // is sent unchanged.
        String w = edited.getAvatar_original();
        // 只提交从 "uploads" 开始的相对路径
        String rw = -1 != w.indexOf("uploads") ? w.substring(w.indexOf("uploads"), w.length()) : edited.getAvatar_original();
        // The intro is read from the field again here, at submit time. Gender, country and
        // constellation were already stored in edited when chosen.
        edited.setIntro(introEdit.getText().toString());
        // The request carries both edited and the trimmed avatar path. Its subscription is kept in
        // subscriptions together with the activity's other requests.
        Subscription subscription = NetworkManager.getInstance().perfectUserInfo(edited, rw, showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<User>() {
            @Override
            public void onSuccess(User user) {
                // The server's user becomes the stored user, the app-wide user and the local
                // original. edited is reset from it so the two compare equal again, then two
                // events notify listeners and the activity closes.
                DataHelper.getInstance().saveUser(user);
                SelsaNixApp.instance.setCurrentUser(user);
                UserInfoEditActivity.this.user = user;
                edited.setFull_name(user.getFull_name());
                edited.setAvatar_small((user.getAvatar_small()));
                edited.setAvatar_original((user.getAvatar_original()));
                edited.setConstellation(user.getConstellation());
                edited.setCountry(user.getCountry());
                edited.setIntro(user.getIntro());
                edited.setGender(user.getGender());
                EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(user));
                EventBus.getDefault().post(new UserInfoEditEvent(user));
                showToast(getResources().getString(R.string.perfect_info) + getResources().getString(R.string.onlineSuccess));
                finish();
            }

            @Override
            public void onFailure(ApiException e) {
                super.onFailure(e);
                // Shows the server's message. edited keeps the user's edits, so a retry sends them
                // again.
                showToast(e.getMessage());
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_pic:
                String[] permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // If the permissions are reported as granted, the dialog opens now. Otherwise
                // Android returns the answer through onRequestPermissionsResult under the same
                // request code 393.
                boolean hasPermission = CheckPermissionUtil.checkPermissions(permissions, 393, this);
                if (hasPermission) {
                    showHeadPicDialog();
                }
                break;
            case R.id.countryRl:
                // The chosen country comes back through onActivityResult as a CountryInfo extra
                // named "countryCode".
                openActivityForResult(SelectUserCountryActivity.class, 0);
                break;
            case R.id.constellationRl:
                SelectConstellationDialog scd = new SelectConstellationDialog();
                scd.setSelectConstellationListener(this);
                scd.show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.male_check:
                // Gender is stored as 1 for male and -1 for female. initViews checks a button only
                // for these two values, so any other value leaves both unchecked.
                edited.setGender(1);
                break;
            case R.id.female_check:
                edited.setGender(-1);
                break;
        }
    }

    private void showHeadPicDialog() {
        // The keyboard is closed first so it does not stay over the dialog.
        SoftInputUtil.hideSoftInput(this);
        SelectHeadPicDialog shpd = new SelectHeadPicDialog();
        shpd.setEnterTransition(R.anim.dialog_enter);// 弹出的动画
        shpd.setExitTransition(R.anim.dialog_exit);// 退出的动画
        shpd.setSelectHeadPicDialogListener(this);
        shpd.show(getSupportFragmentManager(), "SelectHeadPicDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission that is not granted is collected. One refusal is enough to block the
        // dialog, and the toast lists the refused names, e.g. "[android.permission.CAMERA]".
        if (requestCode == 393) {
            boolean accessAllow = true;
            List<String> unAuthorized = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    unAuthorized.add(permissions[i]);
                    accessAllow = false;
                }
            }
            if (accessAllow) {
                // The dialog opens 200 ms later on SelsaNixApp.handler rather than inside this
                // callback. Any exception while showing it is only printed.
                SelsaNixApp.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showHeadPicDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            } else {
                showToast("please allow permission " + unAuthorized.toString());
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // Binds the widgets and routes their clicks to onClick. It sets up the presenter with
        // edited, marked as unchanged, and fills every field from edited.
        headPicView = (CircleImageView) findViewById(R.id.user_head_pic);
        root = findViewById(R.id.perfect_root);
        findViewById(R.id.root_line).setVisibility(View.VISIBLE);
        root.setBackgroundColor(getResources().getColor(R.color.back_color_2c));
        headPicView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.name);
        mName = (TextView) findViewById(R.id.name);
        countryView = (TextView) findViewById(R.id.countryName);
        constellationView = (TextView) findViewById(R.id.constellation);
        maleCheck = (RadioButton) findViewById(R.id.male_check);
        maleCheck.setOnClickListener(this);
        femaleCheck = (RadioButton) findViewById(R.id.female_check);
        femaleCheck.setOnClickListener(this);
        introEdit = (EditText) findViewById(R.id.et_self);
        findViewById(R.id.view_next).setVisibility(View.GONE);
        findViewById(R.id.countryRl).setOnClickListener(this);
        findViewById(R.id.constellationRl).setOnClickListener(this);
        presenter = new UserInfoEditPresenter(this);
        presenter.setView(this);
        presenter.setUser(edited);
        presenter.setChanged(false);
        // Shows the current small avatar, falling back to the default drawable if the load fails.
        Glide.with(getApplicationContext())
                .load(edited.getAvatar_small())
                .crossFade()
                .error(R.drawable.default_avatar_user)
                .into(headPicView);
        constellationView.setText(UserUtil.getConstellationName(getApplicationContext(), edited));
        if (!StringUtil.isEmpty(edited.getFull_name())) {
            mName.setText(edited.getFull_name());
        }
        if (1 == edited.getGender()) {
            maleCheck.setChecked(true);
        } else if (-1 == edited.getGender()) {
            femaleCheck.setChecked(true);
        }

        // Looks up the display name of the stored country code through FileReadUtil.
        countryView.setText(FileReadUtil.getCountryInfo(this, edited.getCountry()).getName());
        if (edited.getIntro() != null) {
            // The intro is shown trimmed. The change check also trims both sides, so surrounding
            // spaces never count as an edit.
            String intro = edited.getIntro().trim();
            introEdit.setText(intro);
        }
        // Until a new photo is chosen, headPicPath holds the small avatar URL.
        headPicPath = edited.getAvatar_small();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A country result is taken whenever resultCode is 0 and data is present, whatever the
            // request code. A missing CountryInfo leaves the current country in place.
            if (resultCode == 0 && data != null) {
                CountryInfo ci = (CountryInfo) data.getSerializableExtra("countryCode");
                if (ci != null) {
                    countryView.setText(ci.getName());
                    edited.setCountry(ci.getC());
                }
            }
            // Camera result. The photo was written to headPicPath by OnSelectModer. Its EXIF degree
            // is read first; it is then compressed, saved over the same file and rotated by that
            // degree. The result is saved to a new file, which is shown and uploaded.
            if (requestCode == 5) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Bitmap bitmap = Bimp.decodeBitmap(headPicPath);
                        // With no path the rotation is taken as 0, and the later steps that need
                        // headPicPath are skipped.
                        int degree = null != headPicPath ? ImageUtil.getExifRotation(headPicPath) : 0;
                        try {
                            Bitmap avatar = ImageUtil.compressBitmap(bitmap);
                            if (null != avatar) {
                                bitmap = avatar;
                            }
                            ImageUtil.saveBitmap(headPicPath, false, bitmap);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (headPicPath != null) {
                            // The rotated copy goes to a new file, and headPicPath now points at
                            // it. That file is both shown and uploaded.
                            headPicPath = PhotoSelectUtil.saveBitmap((degree != 0 ? ImageUtil.rotateBitmap(bitmap, degree) : bitmap));
                            Glide.with(getApplicationContext())
                                    .load(Uri.fromFile(new File(headPicPath)))
                                    .error(R.drawable.im_default_pic)
                                    .into(headPicView);
                            presenter.uploadAvatar(headPicPath);
                        }
                        break;
                }
            }
            if (requestCode == 6) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Gallery result. The preview loads the picked file itself, while the
                        // rotated and compressed copy is the one saved and uploaded.
                        String b = PhotoSelectUtil.getImagePath(this, data);
                        int degree = ImageUtil.getExifRotation(b);
                        Bitmap bitmap = Bimp.decodeBitmap(b);
                        if (degree != 0) {
                            bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                        }
                        if (null != bitmap) {
                            Glide.with(getApplicationContext())
                                    .load(new File(b))
                                    .error(R.drawable.im_default_pic)
                                    .into(headPicView);
                            Bitmap avatar = ImageUtil.compressBitmap(bitmap);
                            // If compression yields nothing, the rotated bitmap is saved
                            // uncompressed.
                            avatar = null == avatar ? bitmap : avatar;
                            headPicPath = PhotoSelectUtil.saveBitmap(avatar);
                            presenter.uploadAvatar(headPicPath);
                        }
                        break;
                }
            }

            // Result from PicActivity. Missing data or a missing "pic_path" extra leaves the
            // avatar unchanged.
            if (requestCode == 7) {
                if (data != null) {
                    String b = data.getStringExtra("pic_path");
                    if (b != null) {
                        int degree = ImageUtil.getExifRotation(b);
                        Bitmap bitmap = Bimp.decodeBitmap(b);
                        if (degree != 0) {
                            bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                        }
                        if (null != bitmap) {
                            Glide.with(getApplicationContext())
                                    .load(new File(b))
                                    .error(R.drawable.im_default_pic)
                                    .into(headPicView);
                            Bitmap avatar = ImageUtil.compressBitmap(bitmap);
                            avatar = null == avatar ? bitmap : avatar;
                            headPicPath = PhotoSelectUtil.saveBitmap(avatar);
                            presenter.uploadAvatar(headPicPath);
                        }
                    }
                }
            }
            // edited is handed to the presenter again after every result, whichever branch ran.
            presenter.setUser(edited);
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean interceptBack() {
        // When something changed, the back press asks for confirmation and returns false. Confirm
        // closes the screen, while cancel keeps it open with the edits.
        if (isUserInfoChanged()) {// 是否有改动
            showMessageDialog(getString(R.string.tip),
                    getString(R.string.user_info_cancel_update),
                    new MessageDialog.MessageDialogListener() {

                        @Override
                        public void confirm() {
                            finish();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            return false;
        }
        return super.interceptBack();
    }

    /**
     * Side effect: copies the current name and intro text into edited before comparing.
     */
    private boolean isUserInfoChanged() {
        edited.setFull_name(mName.getText().toString());
        edited.setIntro(introEdit.getText().toString());
        // A null name or intro in user counts as empty text, and intros are compared trimmed. The
        // country counts only when user already has one, so picking a country when the original is
        // empty is not reported as a change.
        return !TextUtils.equals(user.getAvatar_original(), edited
                .getAvatar_original()) ||
                !(user.getFull_name() == null ? "" : user.getFull_name()).equals(edited.getFull_name())
                || user.getGender() != edited.getGender() ||
                user.getConstellation() != edited
                        .getConstellation() ||
                !(user.getIntro() == null ? "" : user.getIntro().trim())
                        .equals(edited.getIntro().trim())
                ||
                (!StringUtil.isEmpty(user.getCountry())
                        && !user.getCountry().equals(edited
                        .getCountry()));
    }

    @Override
    public void OnSelectModer(int mode) {
        // Mode 0 opens the camera and mode 1 opens PicActivity in mode 1; any other mode does
        // nothing.
        switch (mode) {
            case 0:// 拍照
                Intent intento = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File out = AndroidUtilities.createImageFile();
                String filepath = out.getAbsolutePath();
                // The camera writes to regheadpic.jpg in the directory of the file createImageFile
                // made, e.g. /x/y/IMG_1.jpg gives /x/y/regheadpic.jpg. onActivityResult reads this
                // path under request code 5.
                headPicPath = filepath.substring(0, filepath.lastIndexOf("/") + 1)
                        + "regheadpic.jpg";
                File file = new File(headPicPath);
                if (file != null) {
                    Uri uri = Uri.fromFile(file);
                    intento.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intento, 5);
                break;
            case 1:// 我的照片
                Intent intent = new Intent(this, PicActivity.class);
                intent.putExtra("mode", 1);
                startActivityForResult(intent, 7);
                break;
        }
    }

    @Override
    public void showAvatar(String avatarPath) {
        // Stores the given path as the original avatar. soElse sends this value and also checks it
        // before submitting.
        edited.setAvatar_original(avatarPath);
    }

    @Override
    public void onSelectConstellation(int constellation) {
        // The label is refreshed from edited right after storing the choice, so the label and the
        // value sent always match.
        edited.setConstellation(constellation);
        constellationView.setText(UserUtil.getConstellationName(getApplicationContext(), edited));
    }

    /**
     * Opens the editor; it always edits the current user.
     */
    public static void start(Context context, User user) {
        context.startActivity(new Intent(context, UserInfoEditActivity.class));
    }

    /**
     * Posted with the saved user after a successful edit (UserInfoActivity listens).
     */
    public static class UserInfoEditEvent {
        /**
         * The user returned by the server after a successful submit.
         */
        public final User user;

        public UserInfoEditEvent(User user) {
            this.user = user;
        }
    }
}
