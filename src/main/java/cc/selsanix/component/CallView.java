/*
 * Full-screen voice call panel that drives one CallSession from dialing or ringing through to
 * hang-up. The owner inflates the view, then calls initData with the peer id, direction, channel
 * and uid. That creates the session, prepares a ringtone and shows or hides the answer and audio
 * buttons. Peer events later arrive as action strings through oper, and local taps arrive through
 * onClick. TimeThread and MyThread only post codes to m_handler, which applies them on
 * CallManage.mainLooper. onDestroyView releases the ringtone, closes the session and stops the
 * ticker.
 */
package cc.selsanix.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.call.CallSession;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.MyInformationNotificationMessage;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.MessageSender;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Date;

public class CallView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "CallView";

    //对方拒绝 呼叫
    public static final String REFUSED_BY_PEER = "cc.selsanix.call.refused_by_peer";

    //好友已经接收 呼叫
    public static final String RECEIVED_BY_PEER = "cc.selsanix.call.received_by_peer";

    //好友接受呼叫
    public static final String ACCEPTED_BY_PEER = "cc.selsanix.call.accepted_by_peer";

    //结束本次会话 由好友发送指令
    public static final String END_BY_PEER = "cc.selsanix.call.END_by_peer";

    //好友接不存在或不在线
    public static final String INVITEFAILED = "cc.selsanix.call.invite_failed";

    public static final String LOGOUT = "cc.selsanix.call.logout";

    Context context;
    private ImageView user_head_pic;
    private ImageView speaker;
    private ImageView calloff;
    private ImageView callon;
    private ImageView mic;

    private TextView speaker_label;
    private TextView mic_label;
    TextView call_time;

    /**
     * Both toggles start off, and init switches the media speaker off to match speakerFlag;
     * micFlag true means the microphone is muted through the media engine.
     */
    private boolean speakerFlag = false;
    private boolean micFlag = false;
    //0主动拨出 1用户拨入
    private int showType = 0;
    /**
     * Created by initData for either direction, stopped once the call connects and released in
     * onDestroyView.
     */
    private MediaPlayer player = null;

    /**
     * Switches the incoming layout to the in-call one: audio controls appear, the answer button
     * goes away and the ringtone stops. It needs initData to have created player first.
     */
    private void callIng() {
        speaker.setVisibility(View.VISIBLE);
        speaker_label.setVisibility(View.VISIBLE);
        mic.setVisibility(View.VISIBLE);
        mic_label.setVisibility(View.VISIBLE);
        callon.setVisibility(View.GONE);

        player.stop();
    }

    TextView label;
    String callId;
    private String channleID;
    private String uid;
    private User user;
    CallSession call;
    /**
     * Serves as the loop flag for TimeThread and as the gate for clock updates; onDestroyView
     * clears it, so the thread exits after its current one-second sleep.
     */
    boolean time = true;
    /**
     * Counts ticks since the last lesson check; TimeThread resets it at 60, so a check is posted
     * roughly once a minute.
     */
    private int count = 0;

    /**
     * Created at most once, by answering or by the peer accepting, whichever comes first; the null
     * checks stop a second ticker from starting.
     */
    private TimeThread timeThread = null;

    class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                // Each pass posts a clock tick (code 2), sleeps one second, and on the 60th pass
                // posts the lesson check (code 3). An interrupt or any other exception just ends
                // the thread.
                while (time) {
                    m_handler.sendEmptyMessage(2);
                    sleep(1000);
                    count++;
                    if(count>=60){
                        count=0;
                        m_handler.sendEmptyMessage(3);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * One-shot timer that waits sleepTime milliseconds and then posts code to m_handler; oper uses
     * it with code 1 and 30000 ms as the ring timeout.
     */
    class MyThread extends Thread {
        private int code;
        private int sleepTime;

        public MyThread(int code, int sleepTime) {
            this.code = code;
            this.sleepTime = sleepTime;
        }

        @Override
        public void run() {
            try {
                sleep(this.sleepTime);
                m_handler.sendEmptyMessage(code);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs every posted code on CallManage.mainLooper, so views are changed on that looper's
     * thread and not on the worker threads. An exception is logged and that message is dropped.
     */
    Handler m_handler = new Handler(CallManage.mainLooper) {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage " + msg.what);
            try {
                switch (msg.what) {

                    // Invite timeout: it acts only while the session is still dialing, then sets
                    // it idle and closes the call UI.
                    case 0:
                        if (call.getState() == call.getDialingState()) {
                            call.setState(call.getIdleState());

                            CallManage.close();
                            showShortToast(context.getString(R.string.invite_failed));
                        }
                        break;
                    // Ring timeout, posted 30 seconds after RECEIVED_BY_PEER; the state check
                    // makes it a no-op if the peer already answered or the call already ended.
                    case 1:
                        //30秒对方没接听
                        if (call.getState() == call.getRingingState()) {
                            CallManage.close();

                            showShortToast(context.getString(R.string.waiting_failed));

                            call.endCall();
                        }
                        break;
                    // Clock tick: shows the time elapsed since CallManage.date, which both accept
                    // paths reset just before starting the ticker.
                    case 2:
                        if (time) {
                            Date date = new Date();
                            String s = formatDuring(date.getTime() - CallManage.date.getTime());
                            call_time.setText(s);
                        }
                        break;
                    // Lesson-time check for the order between this user and the peer. Training
                    // time is in hours counted from updated_at: with updated_at 10:00 and
                    // training_time 1.5, the warning shows from 11:25 and the end notice from
                    // 11:30. A missing order is skipped, and anything thrown while parsing is
                    // caught below and logged.
                    case 3://体验课时间通知
                        OrderTraining order = AppState.dataCenter.findTraining(callId, AppState.currentUser.getUser_id());
                        if(order!=null){
                            Date date = new Date();
                            Date date1=DateUtil.parse(order.getUpdated_at());
                            if(date.getTime()>=date1.getTime()+60*60*1000*Double.parseDouble(order.getTraining_time())){
                                label.setVisibility(View.VISIBLE);
                                label.setText(context.getString(R.string.order_session_end));
                            }else if(date.getTime()>=date1.getTime()+60*60*1000*Double.parseDouble(order.getTraining_time())-5*60*1000){
                                label.setVisibility(View.VISIBLE);
                                label.setText(context.getString(R.string.order_session_5));
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG,"handleMessage",e);
            }
        }
    };

    public void showShortToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    @TargetApi(11)
    public CallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public CallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CallView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Formats a millisecond duration as hours:minutes:seconds, with each part zero-padded to two
     * digits; for example, 3725000 ms gives 01:02:05.
     */
    final String formatDuring(long mss) {
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;

        String text = "";
        if (hours < 10) {
            text += "0";
        }
        text += hours + ":";


        if (minutes < 10) {
            text += "0";
        }
        text += minutes + ":";

        if (seconds < 10) {
            text += "0";
        }
        text += seconds;

        return text;
    }


    /**
     * Binds the child views of the inflated layout and routes their clicks to onClick. It must run
     * after inflation, which init(Context, AttributeSet, int) guarantees.
     */
    private void init() {
        try {

            speaker = (ImageView) findViewById(R.id.speaker);
            calloff = (ImageView) findViewById(R.id.calloff);
            callon = (ImageView) findViewById(R.id.callon);
            mic = (ImageView) findViewById(R.id.mic);
            user_head_pic = (ImageView) findViewById(R.id.user_head_pic);

            speaker_label = (TextView) findViewById(R.id.speaker_label);
            mic_label = (TextView) findViewById(R.id.mic_label);
            call_time = (TextView) findViewById(R.id.call_time);
            label = (TextView) findViewById(R.id.label);
            findViewById(R.id.back_image).setOnClickListener(this);
            findViewById(R.id.back).setOnClickListener(this);

            speaker.setOnClickListener(this);
            calloff.setOnClickListener(this);
            callon.setOnClickListener(this);
            mic.setOnClickListener(this);

            AppState.engine.getMedia().setSpeaker(false);


        } catch (Exception e) {
            Log.e(TAG,"init",e);
        }
    }

    /**
     * Shared by all three constructors: it keeps the context for strings and toasts, inflates
     * activity_call into this layout and then binds the views.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.activity_call, this);

        init();
    }

    /**
     * The session is created before start is called, and clicks and oper events all read call.
     * Incoming calls ring at once and show only answer and hang-up. Outgoing calls only prepare
     * the ringback, which starts when RECEIVED_BY_PEER arrives. A failure is logged and the
     * remaining steps are skipped.
     */
    private void initData(){
        try{
            call = new CallSession(channleID, callId, uid);
            if (showType == 1) {
                player = MediaPlayer.create(context, R.raw.voip_ring_called);
                player.setLooping(true);
                player.start();

                speaker.setVisibility(View.GONE);
                speaker_label.setVisibility(View.GONE);
                mic.setVisibility(View.GONE);
                mic_label.setVisibility(View.GONE);
                callon.setVisibility(View.VISIBLE);
                call.startIncoming();
            } else {
                player = MediaPlayer.create(context, R.raw.voip_ring_call);
                player.setLooping(true);
                call.startOutgoing();
            }
            // The avatar is read from cachePath/image using the last path segment of avatar_small,
            // so .../a/b/x.jpg maps to cachePath/image/x.jpg; if that file is absent, ImageLoader
            // fetches the URL instead.
            User user = AppState.dataCenter.findUser(callId);
            String avatar_small = user.getAvatar_small();
            String imageName = avatar_small.substring(avatar_small.lastIndexOf("/") + 1, avatar_small.length());
            File file = new File(AppState.cachePath + "/image/" + imageName);
            if (file.exists()) {
                user_head_pic.setImageBitmap(ImageUtil.loadBitmap(file));
            } else {
                ImageLoader.getInstance().displayImage(user.getAvatar_small(), user_head_pic, new AvatarLoadListener());
            }
        }catch(Exception e){
            Log.e(TAG,"initData",e);
        }
    }

    /**
     * Entry point after construction: it stores the ids and direction that the private initData
     * reads, so they are set before that call.
     */
    public void initData(String callId,int showType,String channleID,String uid) {
        this.callId = callId;
        this.showType = showType;
        this.channleID = channleID;
        this.uid = uid;

        initData();
    }

    /**
     * The back buttons hand off to CallManage.showFloatView. Speaker and mic flip their flag, push
     * it to the media engine and swap the icon. Hang-up and answer drive the session.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                CallManage.showFloatView();
                break;
            case R.id.back:
                CallManage.showFloatView();
                break;
            case R.id.speaker:
                speakerFlag = speakerFlag ? false : true;
                AppState.engine.getMedia().setSpeaker(speakerFlag);

                if (speakerFlag) {
                    speaker.setImageResource(R.mipmap.im_speaker_active);
                } else {
                    speaker.setImageResource(R.mipmap.im_speaker_normal);
                }
                break;
            case R.id.calloff:
                // A callee whose call is still ringing rejects it; every other case ends the call,
                // and the call UI is closed either way.
                if (showType == 1) {
                    if (call.getState() == call.getRingingState()) {
                        call.rejectCall();
                    } else {
                        call.endCall();
                    }
                } else {
                    call.endCall();
                }
                CallManage.close();
                break;
            case R.id.callon:
                // Answering mirrors ACCEPTED_BY_PEER on the caller side: it resets the start time,
                // starts the single ticker, marks the user as in a call, shows the clock and then
                // accepts the session.
                callIng();
                CallManage.date = new Date();

                if (timeThread == null) {
                    timeThread = new TimeThread();
                    timeThread.start();
                }
                AppState.inCall = true;
                call_time.setVisibility(View.VISIBLE);
                call.acceptCall();
                break;
            case R.id.mic:
                micFlag = micFlag ? false : true;
                AppState.engine.getMedia().muteAudio(micFlag);

                if (micFlag) {
                    mic.setImageResource(R.mipmap.im_mic_active);
                } else {
                    mic.setImageResource(R.mipmap.im_mic_normal);
                }
                break;
        }
    }

    /**
     * Teardown, which needs initData to have created call. It clears inCall and frees the
     * ringtone. It rejects a session that is still ringing and ends any other. Clearing time stops
     * TimeThread.
     */
    public void onDestroyView() {
        AppState.inCall=false;

        if(player!=null){
            // release() frees the player's resources, which also stops a ringtone that is
            // still playing.
            player.release();
            player = null;
        }
        if(call.getState()== call.getRingingState()){
            call.rejectCall();
        }else{
            call.endCall();
        }

        time=false;
    }

    /**
     * Applies one peer event string. For an outgoing call, RECEIVED_BY_PEER starts the ringback
     * and the 30 s timeout, then ACCEPTED_BY_PEER or REFUSED_BY_PEER follows, and END_BY_PEER
     * closes the call. INVITEFAILED covers an invite that cannot be delivered, and other strings
     * fall through with no effect.
     */
    public void oper(String action) {
        // Code 1 selects the ring-timeout case of m_handler.
        int what = 1;
        if (INVITEFAILED.equals(action)) {
            //发送邀请失败 对方不存在或不在线
            if (call.getState() == call.getDialingState()) {
                call.setState(call.getIdleState());
                showShortToast(context.getString(R.string.invite_failed));

                CallManage.close();
            }
        } else if (RECEIVED_BY_PEER.equals(action)) {
            player.start();
            new MyThread(what, 30 * 1000).start();
            call.setState(call.getRingingState());
        } else if (ACCEPTED_BY_PEER.equals(action)) {
            CallManage.date = new Date();
            if (timeThread == null) {
                timeThread = new TimeThread();
                timeThread.start();
            }
            call_time.setVisibility(View.VISIBLE);
            player.stop();
            call.markConnected();
            AppState.inCall = true;
        } else if (REFUSED_BY_PEER.equals(action)) {
            player.stop();
            call.rejectCall();
            showShortToast(context.getString(R.string.refused_invite));
        } else if (END_BY_PEER.equals(action)) {
            // Only a connected call reports its length: the whole seconds since CallManage.date go
            // into the extra, so 125 s sends an operation holding the CALL_END value and time 125
            // to callId.
            if (call.getState() == call.getConnectedState()) {
                Date date = new Date();
                long time = (date.getTime() - CallManage.date.getTime()) / 1000;
                MyInformationNotificationMessage notificationMessage = new MyInformationNotificationMessage("");
                notificationMessage.setExtra("{\"operation\":\"" + Constants.NofifiOper.CALL_END.getValue() + "\",\"time\":" + time + "}");
                MessageSender.send(callId, notificationMessage);
            }
            call.endCall();

            // player is checked because it may be null or already stopped by this point.
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            CallManage.close();
        }
    }
}
