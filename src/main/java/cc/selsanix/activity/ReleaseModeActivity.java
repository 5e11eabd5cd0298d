/*
 * Builds a new topic from media handed over by the previous screen, checks the user's settings and
 * passes them to SendTopicPresenter. initData copies the intent extras into fields, and initView
 * reads them to wire the views, show the cover and set the layout for the topic type. Dialog
 * callbacks and onActivityResult then update the shared fields: languages, chat time, labels, and
 * a replacement photo or video. release validates price, labels and languages before opening a
 * TopicShareDialog. submitTopic reads that dialog's share modes to build the UploadModel, so it
 * depends on release having created the dialog first.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicLabelShowAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.Constants;
import cc.selsanix.component.CustomListView;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.OnItemClickListener;
import cc.selsanix.component.SelectShowTypeDialog;
import cc.selsanix.component.SelectPracticeTimeDialog;
import cc.selsanix.component.TopicLangDialog;
import cc.selsanix.component.TopicShareDialog;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.SendTopicPresenter;
import cc.selsanix.upload.UploadModel;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupaicustomui.QuPaiManager;
import com.duanqu.qupaicustomui.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;

import timber.log.Timber;

public class ReleaseModeActivity extends BaseActivity implements OnItemClickListener, SelectShowTypeDialog.SelectShowTypeDialogListener, SelectPracticeTimeDialog.SelectPracticeTimeListener, TopicLangDialog.TopicLangListener {

    private int type = 3;//标签类型(1、打赏、2、服务、3、动态)
    private int defaultType = 2;
    private long chatTime = 30;//最大聊天时长（分钟）
    private int showType = 1;//话题显示类型（1、图片、2、视频）
    private double price = 0;//价格
    /**
     * Text typed into contentEdit; release copies it here just before validation.
     */
    private String context;
    private String imagePath;
    private String coverPath;
    private String videoPath;
    private String voicePath;
    /**
     * Filled from the intent but not read again in this class.
     */
    private String[] extraArray;
    /**
     * Gate for release: types 1 and 2 turn it on only when price is above zero, and type 3 always
     * turns it on.
     */
    private boolean shareEnabled = false;
    private int file_width,file_height;
    private long duration;
    private EditText priceEdit;
    private List<View> viewList = new ArrayList<View>();
    /**
     * Images shown as the cover; only index 0 is ever loaded, so the order of adds decides what
     * appears.
     */
    private List<String> mediaPaths = new ArrayList<String>();
    /**
     * Languages sent as language_id; when empty, refreshLanguageLabel refills it with the user's
     * type-0 languages.
     */
    private List<LanguageInfo> selectedLanguages = new ArrayList<LanguageInfo>();
    /**
     * Shared by reference with labelAdapter, so changes here show after notifyDataSetChanged.
     */
    private List<TopicLabel> topicLabels = new ArrayList<TopicLabel>();
    private EditText contentEdit;
    private SendTopicPresenter presenter;
    private TextView languageLabel,timeLabel,chargedLabel;
    private TextView unitLabel, serviceTipsText, mTime;
    private RelativeLayout languageLayout, timeLayout, typeLayout,hangupLayout;
    private LinearLayout chargesTipLayout,
            requirementsLayout;
    private TopicShareDialog shareDialog;
    private Button addLabelButton;
    private CustomListView topic_label_list;
    private ImageView coverImageView;
    private TopicLabelShowAdapter labelAdapter;
    private ImageView fileTypeIcon;
    private CheckBox settingCheckBox;
    private String pageTag = "release_mode";
    /**
     * Chosen in initView from the user's currency; release uses it to pick the currency sign in
     * the minimum-price message.
     */
    private boolean isUsdCurrency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_mode2);
        presenter = new SendTopicPresenter(this);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the type taken from the intent in initData, so the title matches the topic kind.
        switch (type) {
            case 1:
                setToolbarTitle(getString(R.string.reward));
                break;
            case 2:
                setToolbarTitle(getString(R.string.service));
                break;
            case 3:
                setToolbarTitle(getString(R.string.dynamic));
                break;
        }
        // Re-run on every resume so the label tracks any language changes.
        refreshLanguageLabel();
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public void initData() {
        context = getIntent().getStringExtra("content");
        imagePath = getIntent().getStringExtra("img_path");
        voicePath = getIntent().getStringExtra("voice_path");
        videoPath = getIntent().getStringExtra("video_path");
        coverPath = getIntent().getStringExtra("cover_path");
        // A missing extra falls back to a picture (1) and a dynamic topic (3), matching the field
        // defaults.
        showType = getIntent().getIntExtra("show_type",1);
        type = getIntent().getIntExtra("topic_type",3);
        extraArray=getIntent().getStringArrayExtra("");
        duration=getIntent().getLongExtra("duration",0);
        file_width=getIntent().getIntExtra("file_width",Constants.DEFAULT_WIDTH);
        file_height=getIntent().getIntExtra("file_height",Constants.DEFAULT_HEIGHT);

        // imagePath goes in before coverPath, so an image wins over a video cover as the displayed
        // media.
        if (imagePath != null) {
            mediaPaths.add(imagePath);
        }
        if (coverPath != null) {//视频
            mediaPaths.add(coverPath);
        }

        // A label preselected by the caller starts the list, so release's label check can pass
        // without a search.
        if (getIntent().getParcelableExtra("select_topic_label") != null) {
            topicLabels.add((TopicLabel) getIntent().getParcelableExtra("select_topic_label"));
        }
    }

    @Override
    public void initView() {
        setSwipeBackEnabled(false);
        chargesTipLayout = (LinearLayout) findViewById(R.id.tipCharges);
        serviceTipsText = (TextView) findViewById(R.id.servicetips);
        unitLabel = (TextView) findViewById(R.id.unit);
        contentEdit = (EditText) findViewById(R.id.et_content);
        timeLayout = (RelativeLayout) findViewById(R.id.mtimeRl);
        languageLayout = (RelativeLayout) findViewById(R.id.language);
        typeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_i);
        hangupLayout= (RelativeLayout) findViewById(R.id.guazai_lin);
        timeLabel = (TextView) findViewById(R.id.time_label);
        languageLabel = (TextView) findViewById(R.id.language_label);
        chargedLabel = (TextView) findViewById(R.id.charged_label);
        priceEdit = (EditText) findViewById(R.id.input_price);
        requirementsLayout = (LinearLayout) findViewById(R.id.requirements);
        mTime = (TextView) findViewById(R.id.time);
        topic_label_list = (CustomListView) findViewById(R.id.topic_label_list);
        coverImageView = (ImageView) findViewById(R.id.image_view);
        fileTypeIcon=(ImageView)findViewById(R.id.filetypeIv);
        settingCheckBox = (CheckBox) findViewById(R.id.setting_checkbox);
        settingCheckBox.setChecked(true);
        addLabelButton = (Button) findViewById(R.id.add_button);
        addLabelButton.setOnClickListener(this);

        labelAdapter = new TopicLabelShowAdapter(this, topicLabels);
        topic_label_list.setAdapter(labelAdapter);
        topic_label_list.setOnItemClickListener(this);

        typeLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);

        // Runs before the price watcher is attached, so for type 3 the reset of price and chatTime
        // and the enabling of sharing are not overwritten by watcher callbacks.
        updateUiForType(type);

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps at most two decimals: "12.345" has indexOf(".")=2 and 6-1-2=3>2, so it is
                // cut to subSequence(0,5) = "12.34". setText re-enters this watcher with the
                // shorter text.
                if (charSequence.toString().contains(".")) {
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                        charSequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + 3);
                        priceEdit.setText(charSequence);
                        priceEdit.setSelection(charSequence.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    priceEdit.setText(charSequence);
                    priceEdit.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" stays as it is.
                if (charSequence.toString().startsWith("0")
                        && charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        priceEdit.setText(charSequence.subSequence(0, 1));
                        priceEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after any rewrite above; an empty field resets price to 0 and hides the
                // currency sign. updateShareEnabled then recomputes the release gate from the new
                // price.
                if(!StringUtil.isEmpty(priceEdit.getText().toString())){
                    price = Double.parseDouble(priceEdit.getText().toString());
                    unitLabel.setVisibility(View.VISIBLE);
                }else{
                    unitLabel.setVisibility(View.GONE);
                    price=0;
                }
                updateShareEnabled();
            }
        });

        refreshLanguageLabel();
        refreshTimeLabel();
        // A voice clip takes precedence over a video for the type badge; with neither, the badge
        // keeps its layout default.
        if(voicePath!=null){
            fileTypeIcon.setVisibility(View.VISIBLE);
            fileTypeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.audio_s_icon));
        }else if(videoPath!=null){
            fileTypeIcon.setVisibility(View.VISIBLE);
            fileTypeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.video_s_icon));
        }
        // Needs at least one of img_path or cover_path in the intent; with both absent, mediaPaths
        // is empty and get(0) throws.
        Glide.with(getApplicationContext()).load(mediaPaths.get(0)).into(coverImageView);
        // Only "CNY" switches to the yuan sign and rewrites the hint's "1 USD" to "1 RMB"; every
        // other currency, including null, uses "$".
        if("CNY".equals(SelsaNixApp.instance.getCurrentUser().getCurrency())) {
            isUsdCurrency=false;
            unitLabel.setText("\uffe5");
            priceEdit.setHint(priceEdit.getHint().toString().replace("1 USD","1 RMB"));
        }else{
            unitLabel.setText("$");
            isUsdCurrency=true;
        }
        // The identity check runs only for dynamic topics; hangupLayout appears only when the
        // server reports identity 1.
        if(3 == type){
            checkUserAuth();
        }
    }

    /**
     * 用户认证
     */

    private void checkUserAuth(){
        Subscription subscription = NetworkManager.getInstance()
                .userAuthIsPerfect(showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> data) {
                        if(data!=null&& 1==data.get("identity").intValue()){
                            hangupLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onFailure(ApiException e) {
                        Log.i("i","i");
                    }
                });
        // Stored in subscriptions so the base activity can manage the request with the rest of its
        // subscriptions.
        subscriptions.add(subscription);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relativeLayout_i:
                SelectShowTypeDialog selectShowTypeDialog = new SelectShowTypeDialog();
                selectShowTypeDialog.setSelectShowTypeDialogListener(this);
                selectShowTypeDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.mtimeRl:
                SelectPracticeTimeDialog timeDialog = new SelectPracticeTimeDialog();
                timeDialog.setSelectPracticeTimeListener(this);
                timeDialog.show(getSupportFragmentManager(), "selectTimeDialog");
                break;
            case R.id.add_button:
                // Request code 111 is handled in onActivityResult, which adds the returned label.
                openActivityForResult(TopicLabelSearchActivity.class, 111);
                break;
            case R.id.language:
                // The languages offered are the filters of the home data.
                TopicLangDialog langDialog = new TopicLangDialog();
                langDialog.setLangs(SelsaNixApp.languageFilters);
                langDialog.setActivity(this);
                langDialog.setLangListener(this);
                langDialog.show(getSupportFragmentManager(), "TopicLangDialog");
                break;
            case R.id.publish:
                release();
                break;

        }
    }

    /**
     * 处理标签选择、拍照和视频的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode. A result without data leaves every
        // field as it was.
        if (data == null) return;

        switch (requestCode) {
            // 113 comes from openVideoActivity. Image and voice are set to "" rather than null, so
            // the upload carries empty strings for them.
            case 113:
                imagePath = "";
                voicePath = "";
                showType = 2;
                videoPath=data.getStringExtra("video_path");
                coverPath=data.getStringExtra("cover_path");
                duration=data.getLongExtra("duration",0);
                file_width=data.getIntExtra("file_width", Constants.DEFAULT_WIDTH);
                file_height=data.getIntExtra("file_height",Constants.DEFAULT_HEIGHT);
                mediaPaths.clear();
                // The video path, not the cover, replaces the media list, so Glide loads from the
                // video file.
                mediaPaths.add(videoPath);
                fileTypeIcon.setVisibility(View.VISIBLE);
                fileTypeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.video_s_icon));
                Glide.with(getApplicationContext()).load(mediaPaths.get(0)).into(coverImageView);
                break;

            // A photo clears the video fields and duration but keeps voicePath. The audio icon
            // stays whenever voicePath is non-empty.
            case 112:
                videoPath="";
                coverPath="";
                duration=0;
                showType = 1;
                imagePath = data.getStringExtra("image_path");
                mediaPaths.clear();
                mediaPaths.add(imagePath);
                Glide.with(getApplicationContext()).load(mediaPaths.get(0)).into(coverImageView);
                if(voicePath!=null && !voicePath.isEmpty()){
                    fileTypeIcon.setVisibility(View.VISIBLE);
                    fileTypeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.audio_s_icon));
                }else{
                    fileTypeIcon.setVisibility(View.GONE);
                }
                break;
            // 111 comes from the label search screen. A label whose topic_poly_title matches an
            // existing one is dropped, so titles stay unique in the list.
            case 111:
                TopicLabel topicLabel = data.getParcelableExtra("topic_label");
                if (topicLabel != null) {
                    if (topicLabels.size() != 0) {
                        boolean isAddLabel = true;
                        for (TopicLabel label : topicLabels) {
                            if (label.getTopic_poly_multi().getTopic_poly_title().equals(topicLabel.getTopic_poly_multi().getTopic_poly_title())) {
                                isAddLabel = false;
                                break;
                            }
                        }
                        if (isAddLabel) {
                            topicLabels.add(topicLabel);
                        }
                    } else {
                        topicLabels.add(topicLabel);
                    }
                    labelAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;

        }
    }


    /**
     * 发布话题
     */
    private void release() {
        context = contentEdit.getText().toString();
        // Checks run in order and each failure stops the release: a price below 1 for paid types,
        // a price above 9999 for paid types, then no labels. Dynamic topics skip both price
        // checks.
        if(type!= 3&&price<1){
            String failMsg=getString(R.string.min_price_fail);
            if(!isUsdCurrency){
                // For yuan users the "$" in the message is swapped for the fullwidth yuan sign.
                failMsg=failMsg.replace("$","\uffe5");
            }
            showMessageDialog(getString(R.string.tip), failMsg, null);
            return;
        }
        if(price > 9999.0 && type != 3) {
            showMessageDialog(getString(R.string.tip), getString(R.string.max_price_fail),null);
            return;
        }
        if(topicLabels.size()==0){
            showMessageDialog(getString(R.string.tip), getString(R.string.topic_label_fail), null);
            return;
        }
        // If shareEnabled is false, nothing is shown and nothing happens. Paid types also need at
        // least one language before the share dialog opens.
        if(shareEnabled) {
            if ((selectedLanguages == null || selectedLanguages.size() == 0)&&type!=3) {
                showMessageDialog(getString(R.string.tip), getString(R.string.filter_language_fail), null);
            }else {
                // The dialog kept here is the one submitTopic later reads share modes from.
                shareDialog = new TopicShareDialog();
                shareDialog.setActivity(this);
                shareDialog.show(getSupportFragmentManager(), "TopicShareDialog");
            }
        }
    }


    /**
     * 发布话题
     */
    public void submitTopic() {
        String languageId="";
        // Joins the language ids with commas: ids 3 and 7 give "3,7"; with no languages the id
        // stays "".
        if(selectedLanguages!=null && selectedLanguages.size()>0){
            for (int i=0;i<selectedLanguages.size();i++){
                if(i>0) languageId+=",";
                languageId+=selectedLanguages.get(i).getLanguage_id();
            }
        }


        // Needs shareDialog, which is assigned only in release; calling this before release would
        // hit a null dialog.
        List<Constants.ShareMode> selectModes = shareDialog.getSelectModes();
        List<String> sharePlatforms = new ArrayList<String>();
        for (Constants.ShareMode shareMode : selectModes) {
            // Each chosen share mode is sent as the string form of its numeric value.
            sharePlatforms.add(String.valueOf(shareMode.getValue()));
        }
        UploadModel uploadModel = new UploadModel();
        uploadModel.setShow_type(showType);
        uploadModel.setImage_url(imagePath);
        uploadModel.setVoice_url(voicePath);
        uploadModel.setCover_url(coverPath);
        uploadModel.setVideo_url(videoPath);
        uploadModel.setFile_width(file_width);
        uploadModel.setFile_height(file_height);
        uploadModel.setContent(context);
        uploadModel.setPay_type(type);
        uploadModel.setChat_time(chatTime);
        uploadModel.setPrice(price);
        uploadModel.setTopicLabels(topicLabels);
        uploadModel.setDuration(duration);
        uploadModel.setLanguage_id(languageId);
        // The checkbox starts checked in initView and is sent as 1 or 0.
        uploadModel.setSettingChecked(settingCheckBox.isChecked() ? 1:0);
        uploadModel.setShareModes(sharePlatforms);
        presenter.sendTopic(uploadModel);
    }

    /**
     * 关闭当前页面
     */
    public void closeActivity() {
        ReleaseModeActivity.this.finish();
    }

    /**
     * 更新页面UI
     *
     * @param type
     */
    public void updateUiForType(int type) {
        // Types outside 1 to 3 change nothing. Only type 3 touches state beyond the views: it
        // zeroes price and chatTime and enables sharing, so a dynamic topic is free with no chat
        // time.
        switch (type) {
            case 1:
                chargedLabel.setText(getString(R.string.pay));
                unitLabel.setVisibility(View.GONE);
                mTime.setText(getString(R.string.requiredLength));
                requirementsLayout.setVisibility(View.VISIBLE);
                contentEdit.setHint(getString(R.string.publish_reward_tips));
                serviceTipsText.setText(getString(R.string.servicetips));
                chargesTipLayout.setVisibility(View.GONE);
                break;
            case 2:
                unitLabel.setVisibility(View.GONE);
                requirementsLayout.setVisibility(View.VISIBLE);
                contentEdit.setHint(getString(R.string.publish_service_tips));
                mTime.setText(R.string.servicetime);
                serviceTipsText.setText(R.string.servicetips2);
                chargedLabel.setText(getString(R.string.charged));
                chargesTipLayout.setVisibility(View.GONE);
                break;

            case 3:
                contentEdit.setHint(getString(R.string.publish__dynamic_tips));
                requirementsLayout.setVisibility(View.GONE);
                chargesTipLayout.setVisibility(View.GONE);
                price = 0;
                chatTime = 0;
                shareEnabled=true;
                break;
        }
    }

    /**
     * 分享功能是否可用状态
     */
    private void updateShareEnabled() {
        // Mirrors the rule in release: paid types can be released only with a positive price, and
        // dynamic topics always can.
        switch (type){
            case 1:
                if(price>0) shareEnabled=true;
                else shareEnabled=false;
                break;
            case 2:
                if(price>0) shareEnabled=true;
                else shareEnabled=false;
                break;
            case 3:
                shareEnabled=true;
                break;
        }
    }

    private  void refreshLanguageLabel(){
        // When the user has no languages, the label and the selection are left unchanged.
        if(userCache.getCurrentUser().getUser_language()!=null && userCache.getCurrentUser().getUser_language().size()>0){
            // Defaults are loaded only while the selection is empty, so a user's own choice is
            // kept across resumes, but an empty choice brings the defaults back.
            if(selectedLanguages.isEmpty()) {
                for(LanguageInfo language:userCache.getCurrentUser().getUser_language()){
                    if(language.getType()==0){
                        selectedLanguages.add(language);
                    }
                }
            }
            String labels="";
            for(int i=0;i<selectedLanguages.size();i++){
                LanguageInfo language = selectedLanguages.get(i);
                if(i>0) labels+="/";
                // An entry without a full name is looked up by its English name through
                // FileReadUtil, and the full name found there is shown instead.
                if (StringUtil.isEmpty(language.getFull_name())) {
                    LanguageInfo usaLanguage = FileReadUtil.getLanguageInfo(this,language.getEn_name());
                    labels += usaLanguage.getFull_name();
                }else{
                    labels+=language.getFull_name();
                }
            }
            languageLabel.setText(labels);

        }
    }
    private void refreshTimeLabel(){
        // Above 60 minutes the label switches to hours as a float, so 90 shows as "1.5" plus the
        // hour text, while exactly 60 stays "60" plus the minute text.
        if(chatTime>60){
            timeLabel.setText((float)(chatTime)/60+getString(R.string.hour));
        }else{
            timeLabel.setText(chatTime+getString(R.string.minute));
        }
    }


    @Override
    public void OnSelectTime(long mtime) {
        chatTime=mtime;
        refreshTimeLabel();
    }

    @Override
    public void selectLang(List<LanguageInfo> mSelectedLanguageLabels) {
        // The old list is cleared and the field then points at the dialog's list.
        // refreshLanguageLabel refills it with defaults if that list is empty.
        selectedLanguages.clear();
        selectedLanguages = mSelectedLanguageLabels;
        refreshLanguageLabel();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping a label removes it. An out-of-range position is caught and ignored.
        try {
            topicLabels.remove(i);
            labelAdapter.notifyDataSetChanged();
        }catch (Exception ex){}
    }



    private void cancel(){
        // Confirming logs the "post_abandon" event and finishes. Cancelling keeps the screen open
        // with everything as it was.
        showConfirmDialog(getString(R.string.tip), getString(R.string.cancel_save_topic), new MessageDialog.MessageDialogListener() {
            @Override
            public void confirm() {
                MobclickAgentEvent.onEvent(getApplicationContext(),"post_abandon");
                finish();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close icon and the back key (handleBackPress) both go through the same abandon
        // prompt.
        if (item.getItemId() == R.id.action_close) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void OnSelectModer(int mode) {
        switch (mode){
            // Mode 0 takes a photo (result 112). Mode 1 records a video (result 113) and needs
            // QuPai authorization first.
            case 0:
                Intent avImportIntent = new Intent(this, CameraActivity.class);
                avImportIntent.putExtra("update_flag", true);
                startActivityForResult(avImportIntent, 112);
                break;
            case 1:
                if(!QuPaiManager.getInstance().isAuthorized()) {
                    // When authorization completes, the returned message is stored as the access
                    // token and the recorder opens. On an auth error the manager is marked
                    // unauthorized and no recorder opens.
                    QuPaiManager.getInstance().initAuth(SelsaNixApp.instance, new QupaiAuthListener() {
                        @Override
                        public void onAuthError(int errorCode, String message) {
                            hideLoading();
                            Timber.e("ErrorCode" + errorCode+"message"+message);
                            QuPaiManager.getInstance().setAuthorized(false);
                        }

                        @Override
                        public void onAuthComplte(int status, String message) {
                            hideLoading();
                            Timber.e("onAuthComplte" + status);
                            Constant.accessToken = message;
                            QuPaiManager.getInstance().setAuthorized(true);
                            openVideoActivity();
                        }
                    });
                }else{
                    openVideoActivity();
                }
                break;
        }
    }


    private void openVideoActivity(){
        Intent avImportIntent = new Intent(this, VideoActivity.class);
        // The same update_flag as the camera path; the result comes back under request code 113.
        avImportIntent.putExtra("update_flag", true);
        startActivityForResult(avImportIntent, 113);
    }

    @Override
    protected boolean handleBackPress() {
        cancel();
        return true;
    }


}
