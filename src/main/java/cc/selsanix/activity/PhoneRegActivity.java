/*
 * Registers a new account from a phone number, SMS code, nickname, password and optional
 * invitation code. PhoneGetCodePresenter owns country choice and code sending and is built in
 * initView from the country and phone views. initView must therefore run before requestCode,
 * onActivityResult or onDestroy use it. Tapping the prefix opens SelectCountryActivity; its result
 * is copied into that presenter, and initView then redraws the country name and dial prefix.
 * validateAndRegister reports the first invalid field in a dialog, or otherwise passes every field
 * to PhoneRegisterPresenter.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.presenter.PhoneGetCodePresenter;
import cc.selsanix.presenter.PhoneRegisterPresenter;
import cc.selsanix.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/***手机注册
 */
public class PhoneRegActivity extends BaseActivity {

    /**
     * Created lazily in initView, not in onCreate.
     */
    private PhoneGetCodePresenter phoneCodePresenter;
    private PhoneRegisterPresenter phoneRegisterPresenter;

    private TextView countryNameText;
    private TextView telPrefixText;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText nicknameEdit;
    private EditText passwordEdit;
    private EditText invitationCodeEdit;
    private Button getCodeButton;
    private View codeLayout;
    private ImageView expandIcon;
    private ImageView showPasswordIcon;

    /**
     * Track the current visibility of the code section and the password text; each tap flips them
     * after updating the views.
     */
    private boolean codeVisible = false;
    private boolean passwordVisible = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_reg_activity);
        phoneRegisterPresenter = new PhoneRegisterPresenter(this);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void requestCode() {
        // Uses sendCode, while the get-code button uses sendVerifyCode.
        phoneCodePresenter.sendCode();
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only a result code of 0 with data is handled. The "data" extra is read as a map of
        // rules, name, code and id, and any missing entry reaches the presenter as null.
        if (data!=null && resultCode==0){
            // 回填数据
            //noinspection unchecked
            Map<String, Object> countryMap=(Map<String, Object>)
                    data.getExtras().get("data");
            phoneCodePresenter.setRules((HashMap<String, String>) countryMap.get("rules"));
            phoneCodePresenter.setName((String) countryMap.get("name"));
            phoneCodePresenter.setCode((String) countryMap.get("code"));
            phoneCodePresenter.setId((String) countryMap.get("id"));
            // On this second call codeLayout is already set, so only the country name and prefix
            // text are refreshed.
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneCodePresenter.onDestroy();
    }

    @Override
    public void initView() {
        setToolbarTitle(getString(R.string.phone_register));
        // codeLayout doubles as the first-run flag: view lookups and presenter creation happen
        // once, and later calls only redraw the country text.
        if (codeLayout == null) {
            codeLayout = findViewById(R.id.codeRel);
            countryNameText=(TextView)findViewById(R.id.countryName);
            telPrefixText=(TextView) findViewById(R.id.telPrefix);
            getCodeButton=(Button)findViewById(R.id.getCode);
            phoneEdit=(EditText)findViewById(R.id.phone);
            verifyCodeEdit=(EditText)findViewById(R.id.vCode);
            nicknameEdit=(EditText)findViewById(R.id.nickname);
            passwordEdit=(EditText)findViewById(R.id.password);
            invitationCodeEdit=(EditText)findViewById(R.id.invitation_code);
            expandIcon=(ImageView)findViewById(R.id.icon_tomore);
            showPasswordIcon=(ImageView)findViewById(R.id.showPwdIm);

            phoneCodePresenter = new PhoneGetCodePresenter(this,countryNameText,telPrefixText,
                    getCodeButton,phoneEdit,verifyCodeEdit);
        }
        countryNameText.setText(phoneCodePresenter.getName());
        // For example, a presenter code of 44 displays "+ 44".
        telPrefixText.setText("+ "+ phoneCodePresenter.getCode());
    }


    /***点击事件**/
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.showPwdIm:
                if (passwordVisible) {
                    //当前显示密码时，隐藏密码
                    showPasswordIcon.setImageResource(R.mipmap.close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    //否则显示密码
                    showPasswordIcon.setImageResource(R.mipmap.open);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // The flag flips only after the views change, so the next tap takes the other
                // branch.
                passwordEdit.postInvalidate();
            passwordVisible=!passwordVisible;
                break;
            case R.id.showCode:
                if (!codeVisible) { //判断code是否显示
                    codeLayout.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(R.mipmap.icon_up);
                } else {
                    codeLayout.setVisibility(View.GONE);
                    expandIcon.setImageResource(R.mipmap.icon_tomore);
                }
            codeVisible = !codeVisible;
            break;
            case R.id.telPrefix://选择国家
                // 在选择国家界面，将国家的规则传过去
                if (phoneCodePresenter.getRules() != null) {
                    openForResult(SelectCountryActivity.class, 0, "rules", phoneCodePresenter.getRules());
                }else{
                    openForResult(SelectCountryActivity.class, 0);
                }
                break;
            case R.id.getCode:
                phoneCodePresenter.sendVerifyCode();
                break;
            case R.id.register:
                validateAndRegister();
                break;
            default:
                break;
        }
    }

    /***校验输入后注册**/
    private void validateAndRegister() {
        // Only the first failing check shows a dialog; an empty nickname with a 4-character
        // password reports only the nickname. Lengths are taken after trim, so "  12345 " counts
        // as 5 and fails the six-character minimum.
        boolean validateSuccess=true;
        String phone=phoneEdit.getText().toString().trim();
        String vCode=verifyCodeEdit.getText().toString().trim();
        String nickName=nicknameEdit.getText().toString().trim();
        String password=passwordEdit.getText().toString().trim();

        String tip=getString(R.string.register_fail_msg);

        if(StringUtil.isEmpty(phone)){
            validateSuccess=false;
            showDialog(tip,getString(R.string.smssdk_write_mobile_phone),null);
        }else if(StringUtil.isEmpty(vCode)){
            validateSuccess=false;
            showDialog(tip,getString(R.string.v_code),null);
        }else if(StringUtil.isEmpty(nickName)){
            validateSuccess=false;
            showDialog(tip,getString(R.string.v_nn),null);
        }else if(StringUtil.isEmpty(password)){
            validateSuccess=false;
            showDialog(tip,getString(R.string.v_password),null);
        }
        else if(password.length()<6){
            validateSuccess=false;
            showDialog(tip,getString(R.string.pswtip),null);
        }
        if(validateSuccess){
            // Fields are read and trimmed again. The invitation code may be empty, and the country
            // code comes from the presenter.
            phoneRegisterPresenter.register(verifyCodeEdit.getText().toString().trim(),phoneCodePresenter.getCode(),phoneEdit.getText().toString().trim(),
                    passwordEdit.getText().toString().trim(),invitationCodeEdit.getText().toString().trim(),nicknameEdit.getText().toString().trim());
        }
    }
}
