/*
 * Lets the current user offer to teach the student named in the "studentUserId" extra. loadData
 * takes the user's own languages with teach_status 2 from AppState.dataManager, fills in their
 * full names, and preselects the first. showLangInfo shows that language and its unit price, which
 * the price dialog can override through OnSelectPrice. Confirming posts an order with direction
 * "2" and the unit price. sendTeachRequest, given the order number, saves a local OrderTraining
 * with the current user as teacher and sends a teach-request message to the student over RongIM.
 */
package cc.selsanix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.common.Constants;
import cc.selsanix.component.AlertDialog;
import cc.selsanix.component.SelectSparringLangDialog;
import cc.selsanix.component.SelectSparringPriceDialog;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.net.handler.PracticeOrderHandler;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.FileReadUtil;

import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendSparringActivity extends BaseActivity implements View.OnClickListener, SelectSparringLangDialog.SelectLangListener, SelectSparringPriceDialog.SelectPriceListener {

    private  TextView    lang;
    private  TextView    price;
    private String studentUserId;
    AlertDialog confirmDialog;

    /**
     * Null until loadData finds a teachable language; submitOrder and sendTeachRequest read it
     * without a null check, and the send button is gated by isSelect.
     */
    private LanguageInfo langInfo = null;
    /**
     * Set only in loadData, when at least one teachable language exists; choices made in the
     * dialogs do not change it.
     */
    private boolean isSelect = false;
    /**
     * Unit price in effect: the selected language's price, or the value from the price dialog
     * until another language is chosen.
     */
    private float sparringPriece;
    private List<LanguageInfo> LanguageInfos = new ArrayList<LanguageInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sparring);
        studentUserId = getIntent().getStringExtra("studentUserId");
        initLayout();
        loadData();
        showLangInfo();
    }

    private void initLayout() {
        lang = (TextView) findViewById(R.id.lang);
        price = (TextView) findViewById(R.id.price);
        findViewById(R.id.send_label).setOnClickListener(this);
    }

    private void loadData() {
        // My stored languages, as the sparring button reads them (their prices are set on the
        // teaching screen); FullName is set on those objects.
        List<LanguageInfo> list = AppState.dataManager.getLanguages(AppState.currentUser.getUser_id());

        for (LanguageInfo info : list) {
            if (2 == info.getTeach_status()) {
                // Looks up the full name by English name; when none is found, the stored full name
                // is kept.
                LanguageInfo linfo = FileReadUtil.getLanguageInfo(this, info.getEn_name());
                if (linfo != null) {
                    info.setFullName(linfo.getFullName());
                }
                LanguageInfos.add(info);
            }
        }

        if (LanguageInfos != null && LanguageInfos.size() > 0) {
            // The first teachable language is preselected, which also enables the send button.
            langInfo = LanguageInfos.get(0);
            isSelect = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitleText(getString(R.string.sparring_title));
    }

    private void showLangInfo() {
        // With no language the views keep their layout text and sparringPriece stays 0.
        if (langInfo != null) {
           lang.setText(langInfo.getFullName());
            // The raw string is shown here, while OnSelectPrice shows the float: a unit price "5"
            // reads "$ 5", and picking 5 in the dialog reads "$ 5.0".
            price.setText("$ "+langInfo.getUnit_price());
            sparringPriece = Float.parseFloat(langInfo.getUnit_price());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.albumLinear:
                albumLinear();
                break;
            case R.id.timeRel:
                timeRel();
                break;
            case R.id.send_label:
                send_label();
                break;
            default:
                break;
        }
    }

    private void send_label(){
        if (isSelect) {
            confirmDialog = new AlertDialog();
            confirmDialog.setTitle(getString(R.string.alert_dialog_title));
            // The float price fills the resource's placeholder, so the placeholder must accept a
            // float.
            String msg = String.format(getString(R.string.send_sparring_title), sparringPriece);
            confirmDialog.setContext(msg);
            confirmDialog.show(getSupportFragmentManager(), "AlertDialog");
            confirmDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                @Override
                public void cancel() {

                }

                @Override
                public void confirm() {
                    submitOrder();
                }
            });
        }
    }

    private void timeRel(){
        SelectSparringPriceDialog priceDialog = new SelectSparringPriceDialog();
        priceDialog.setSelectPriceListener(this);
        priceDialog.show(getSupportFragmentManager(), "SelectSparringPriceDialog");
    }

    private void albumLinear(){
        SelectSparringLangDialog selectSparringLangDialog = new SelectSparringLangDialog();
        selectSparringLangDialog.setLangs(LanguageInfos);
        selectSparringLangDialog.setSelectLangListener(this);
        selectSparringLangDialog.show(getSupportFragmentManager(), "SelectSparringLangDialog");
    }

    final void submitOrder() {
        showProgress("");
        PracticeOrderHandler handler = new PracticeOrderHandler(this);
        String url = ApiUrls.ORDER_TRAINING + "?access_token="+ AppState.accessToken;
        RequestParams rp = new RequestParams();
        rp.put("target_user_id", studentUserId);
        rp.put("language_id", langInfo.getLanguage_id());
        // Only the unit price is sent; this request carries no training time.
        rp.put("unit_price", sparringPriece);
        rp.put("currency", "USD");
        rp.put("direction", "2");
        HttpClient.post(this, url, rp, handler);
    }

    @Override
    public void OnSelectLang(LanguageInfo info) {
        // Choosing a language resets the price to that language's unit price, dropping any value
        // picked in the price dialog.
        langInfo = info;
        showLangInfo();
    }

    @Override
    public void OnSelectPrice(float uprice) {
        // Changes only the price; the selected language stays as it was.
        sparringPriece = uprice;
        price.setText("$ "+sparringPriece);
    }

    public void sendTeachRequest(String orderSn) {
       Constants.LeanTeachType type = Constants.LeanTeachType.LLRequestTypeTeachRequest;
        // The message carries the unit price and half of it, both as float text, with the length
        // fixed at "30": a price of 5 gives "5.0", "2.5" and "30".
        LeanTeachMessage message = new LeanTeachMessage(type.getValue(), "", langInfo.getFullName(), langInfo.getLanguage_id(), sparringPriece + "" ,sparringPriece / 2.0f + "", "30", orderSn, AppState.currentUser.getUser_id());
        UserInfo userInfo = null;
        OrderTraining ot = new OrderTraining();
        ot.setOrder_sn(orderSn);
        ot.setPay_status(Constants.PayStatus.Unpaid.getValue());
        ot.setOrder_status(Constants.OrderStatus.Untreated.getValue());
        ot.setLanguage_id(langInfo.getLanguage_id());
        // Roles are reversed from the practice screen: the student is the target, and the current
        // user is teacher and originator.
        ot.setStudent_user_id(studentUserId);
        ot.setTeacher_user_id(AppState.currentUser.getUser_id());
        ot.setOriginator_user_id(AppState.currentUser.getUser_id());
        // The stored amount is half the unit price, matching the message, and training_time is
        // stored as "30".
        ot.setAmount(sparringPriece / 2.0f + "");
        ot.setTraining_time("30");
        AppState.dbManager.saveOrderTraining(ot);
        // If the student is not in the local database, the message goes out with null user info.
        User studentUser = AppState.dbManager.getUser(studentUserId);
        if (studentUser != null) {
            Uri uri = null;
            String file = studentUser.getAvatar_small();
            // Uses the file name after the last slash, e.g. ".../b.png" gives "b.png". A cached
            // copy under storagePath/image is preferred over parsing the avatar string as a URI.
            int start = file.lastIndexOf("/") + 1;
            int end = file.length();
            String filename = file.substring(start, end);
            File imgFile = new File(AppState.storagePath + "/image/" + filename);
            if (imgFile.exists()) {
                uri = Uri.fromFile(imgFile);
            } else {
                uri = Uri.parse(studentUser.getAvatar_small());
            }
            userInfo = new UserInfo(studentUser.getUser_id(), studentUser.getFull_name(), uri);
        }
        message.setUserInfo(userInfo);

        Log.i("SendSparringActivity","sendMesage studentUserId " + studentUserId);
        // Sent to the student's private conversation; errors are ignored, and success posts a
        // refresh event.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,studentUserId, message, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {

            }
            @Override
            public void onSuccess(Integer integer) {
                Log.i("SendSparringActivity", "sendMesage Success " + studentUserId);
                // the chat with him shows the request
                EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(null));
            }
        });
    }
}
