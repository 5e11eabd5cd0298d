/*
 * Lets the current user request a paid practice session with the teacher named in the
 * "teachUserId" extra. loadData reads the teacher's languages from the local database, keeps those
 * with teach_status 2, and preselects one the user is learning. showLangInfo then turns the
 * selected language's unit price and the timeOffset minutes into sparringPriece and fills the
 * three text views. The language and time dialogs call back into OnSelectLang and OnSelectTime,
 * which recompute through showLangInfo. Confirming posts an order with direction "1";
 * sendLearnRequest, given the order number, saves a local OrderTraining and sends a learn-request
 * message to the teacher over RongIM.
 */
package cc.selsanix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.common.Constants;
import cc.selsanix.component.AlertDialog;
import cc.selsanix.component.SelectPracticeTimeDialog;
import cc.selsanix.component.SelectSparringLangDialog;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.net.handler.PracticeOrderHandler;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.utils.MessageManager;

import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendPracticeActivity extends BaseActivity implements View.OnClickListener, SelectPracticeTimeDialog.SelectPracticeTimeListener, SelectSparringLangDialog.SelectLangListener {

    private TextView send_pice;
    private TextView lang;
    private TextView time;
    private String teachUserId;
    /**
     * Rebuilt on every tap of send_label; its confirm callback submits the order.
     */
    AlertDialog confirmDialog;
    /**
     * 每个学员都要显示的信息
     */
    private String langFullName;
    private String langEnName;
    private String languageId;
    private LanguageInfo langInfo;
    /**
     * Session length in minutes; 30 until the time dialog reports another value.
     */
    private long timeOffset = 30;
    /**
     * Hourly price; showLangInfo replaces it with the selected language's unit price.
     */
    private float langPrice = 3;
    /**
     * Total price for timeOffset; shown on screen, put in the confirm text, passed to the order
     * handler and stored with the local order.
     */
    private float sparringPriece = 0;
    /**
     * Set once showLangInfo has a language and never cleared; until then send_label does nothing.
     */
    private boolean isSelect = false;
    /**
     * The teacher's languages with teach_status 2; also the choices offered by the language
     * dialog.
     */
    private List<LanguageInfo> LanguageInfos = new ArrayList<LanguageInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_practice);
        teachUserId = getIntent().getStringExtra("teachUserId");
        initLayout();
        loadData();
        showLangInfo();
    }

    private void initLayout() {
        send_pice = (TextView) findViewById(R.id.send_pice);
        lang = (TextView) findViewById(R.id.lang);
        time = (TextView) findViewById(R.id.time);
        findViewById(R.id.send_label).setOnClickListener(this);
    }

    private void loadData() {
        try {
            // Cleared first so a second call does not duplicate entries.
            LanguageInfos.clear();
            List<LanguageInfo> list = AppState.dbManager.getUserLanguages(teachUserId);
            for (LanguageInfo info : list) {
                if (2 == info.getTeach_status()) {
                    LanguageInfos.add(info);
                }
            }
            // The user's own languages are read only when the teacher has at least one teachable
            // language; otherwise langInfo stays null.
            if (LanguageInfos.size() > 0) {
                List<LanguageInfo> lalist = AppState.dbManager.getUserLanguages(AppState.currentUser.getUser_id());
                // The break leaves only the inner loop, so the outer loop keeps scanning and the
                // last language with learn_status 1 in the user's list that the teacher teaches
                // wins: if the user learns A then B and the teacher teaches both, langInfo ends as
                // B.
                for (LanguageInfo info : lalist) {
                    if (1 == info.getLearn_status()) {
                        for (LanguageInfo lai : LanguageInfos) {
                            if (TextUtils.equals(info.getLanguage_id(), lai.getLanguage_id())) {
                                langInfo = lai;
                                break;
                            }
                        }
                    }
                }
                // No overlap with what the user learns, so the teacher's first teachable language
                // is used.
                if (langInfo == null) {
                    langInfo = LanguageInfos.get(0);
                }
            }
        } catch (Exception e) {
            // A database error is only logged; langInfo may then be null, and showLangInfo blanks
            // the views.
            Log.e("SendPracticeActivity", "initData", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitleText(getString(R.string.practice_title));
    }

    private void showLangInfo() {
        if (langInfo != null) {
            langFullName = langInfo.getFullName();
            langEnName = langInfo.getEn_name();
            languageId = langInfo.getLanguage_id();
            // The unit price string must parse as a float; otherwise parseFloat throws
            // NumberFormatException out of this method.
            langPrice = Float.parseFloat(langInfo.getUnit_price());

            lang.setText(langFullName);

            String hour = getString(R.string.hour);
            String minute = getString(R.string.minute);
            // timeOffset 以分钟计
            long hours = timeOffset / 60;
            long minutes = timeOffset % 60;
            // Parts equal to zero are left out: 90 minutes gives hours 1 and minutes 30, while 60
            // gives only the hour part. No separator is added between the two parts.
            StringBuilder builder = new StringBuilder();
            if (hours > 0)
                builder.append(hours).append(" ").append(hour);

            if (minutes > 0)
                builder.append(minutes).append(" ").append(minute);

            time.setText(builder.toString());

            if (!isSelect) {
                isSelect = true;
            }

            lang.setText(langFullName);
            // Hourly price times whole hours plus a per-minute share of the rest: unit price 3 and
            // 90 minutes give 3 * 1 + 0.05 * 30, about 4.5 in float arithmetic.
            float sp = langPrice * hours + (langPrice / 60.0f) * minutes;
            sparringPriece = sp;
            // Printed as Java's float text, e.g. "$4.5".
            send_pice.setText("$" + sparringPriece);
        }
        else {
            // With no language the views are blanked; isSelect keeps whatever value it had.
            send_pice.setText("");
            lang.setText("");
            time.setText("");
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
        // No language has been shown yet, so the tap is ignored.
        if (isSelect) {
            confirmDialog = new AlertDialog();
            confirmDialog.setTitle(getString(R.string.alert_dialog_title));
            // The price is passed as a float argument, so the resource's placeholder must accept a
            // float.
            String msg = String.format(getString(R.string.send_practicel_title), sparringPriece);
            confirmDialog.setContext(msg);
            confirmDialog.show(getSupportFragmentManager(), "AlertDialog");
            // The listener is attached after show; cancel does nothing, and confirm sends the
            // order.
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
        SelectPracticeTimeDialog timeDialog = new SelectPracticeTimeDialog();
        timeDialog.setSelectPracticeTimeListener(this);
        timeDialog.show(getSupportFragmentManager(), "SelectPracticeTimeDialog");
    }

    private void albumLinear(){
        SelectSparringLangDialog selectSparringLangDialog = new SelectSparringLangDialog();
        selectSparringLangDialog.setLangs(LanguageInfos);
        selectSparringLangDialog.setSelectLangListener(this);
        selectSparringLangDialog.show(getSupportFragmentManager(), "SelectSparringLangDialog");
    }

    /**
     * Posts the order to ORDER_TRAINING with the access token in the query. training_time is sent
     * in hours, so 90 minutes becomes 1.5, and direction is "1" where SendSparringActivity sends
     * "2".
     */
    final void submitOrder() {
        showProgress("");
        PracticeOrderHandler handler = new PracticeOrderHandler(this);

        String url = ApiUrls.ORDER_TRAINING + "?access_token="+ AppState.accessToken;
        // The handler gets the total price up front, since the request itself carries no price.
        handler.setPrice(sparringPriece);
        RequestParams rp = new RequestParams();
        rp.put("target_user_id", teachUserId);
        rp.put("language_id", languageId);
        rp.put("training_time", timeOffset / 60.0f);
        rp.put("currency", "USD");
        rp.put("direction", "1");
        HttpClient.post(this, url, rp, handler);
    }

    @Override
    public void OnSelectLang(LanguageInfo info) {
        langInfo = info;
        showLangInfo();
    }

    @Override
    public void OnSelectTime(long minutes) {
        timeOffset = minutes;
        showLangInfo();
    }

    /**
     * Public entry used once an order number exists; langInfo must be non-null. The message
     * carries the unit price, the total and the length in minutes as strings, e.g. "3", "4.5" and
     * "90".
     */
    public void sendLearnRequest(String orderSn) {
        Constants.LeanTeachType type = Constants.LeanTeachType.LLRequestTypeLearnRequest;
        LeanTeachMessage message = new LeanTeachMessage(type.getValue(), "", langInfo.getFullName(), langInfo.getLanguage_id(), langInfo.getUnit_price(), sparringPriece + "", timeOffset+"", orderSn, AppState.currentUser.getUser_id());
        UserInfo userInfo = null;

        // Saves the order locally as unpaid and untreated, with the current user as student and
        // originator and the teacher as target; training_time is stored in hours, "1.5" for 90
        // minutes.
        OrderTraining ot = new OrderTraining();
        ot.setOrder_sn(orderSn);
        ot.setPay_status(Constants.PayStatus.Unpaid.getValue());
        ot.setOrder_status(Constants.OrderStatus.Untreated.getValue());
        ot.setLanguage_id(langInfo.getLanguage_id());
        ot.setStudent_user_id(AppState.currentUser.getUser_id());
        ot.setTeacher_user_id(teachUserId);
        ot.setAmount(sparringPriece + "");
        ot.setOriginator_user_id(AppState.currentUser.getUser_id());
        ot.setTraining_time(timeOffset / 60.f + "");
        AppState.dbManager.saveOrderTraining(ot);

        // If the teacher is not in the local database, the message is sent with null user info.
        User teachUser = AppState.dbManager.getUser(teachUserId);
        if (teachUser != null) {
            Uri uri = null;
            String file = teachUser.getAvatar_small();
            // Takes the file name after the last slash: ".../img/a.png" gives "a.png"; with no
            // slash, lastIndexOf returns -1 and the whole string is used. The avatar string must
            // be non-null.
            int start = file.lastIndexOf("/") + 1;
            int end = file.length();
            String filename = file.substring(start, end);
            File imgFile = new File(AppState.storagePath + "/image/" + filename);
            // A cached copy under storagePath/image is preferred; otherwise the avatar string
            // itself is parsed as the URI.
            if (imgFile.exists()) {
                uri = Uri.fromFile(imgFile);
            } else {
                uri = Uri.parse(teachUser.getAvatar_small());
            }
            userInfo = new UserInfo(teachUser.getUser_id(), teachUser.getFull_name(), uri);
        }
        message.setUserInfo(userInfo);
        Log.i("SendPracticeActivity","sendMesage teachUserId " + teachUserId);
        // Sent to the teacher's private conversation; errors are ignored, and success posts a
        // refresh event with a null argument.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, teachUserId, message, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {

            }
            @Override
            public void onSuccess(Integer integer) {
                Log.i("SendPracticeActivity", "sendMesage Success " + teachUserId + integer);
                // the chat with him shows the request
                EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(null));
            }
        });
    }
}
