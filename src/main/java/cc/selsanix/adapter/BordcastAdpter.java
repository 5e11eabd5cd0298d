/*
 * Backs the broadcast feed list, where each item is a Broadcast row, or a TopTen or TopThree block
 * drawn as a grid through its own adapter. For a Broadcast, getView inflates the row only when no
 * held row for that broadcast id can be reused. Name, languages, voice, flag and avatar are filled
 * only at that inflation, while likes, levels, badge and age are refreshed on every call. Each row
 * gets a MyOnClickListener bound to its broadcast and holder, which handles profile, chat, like,
 * delete and the report flow. In that flow the outer setReasons hands a fetched reason list back,
 * through the shared myOnClickListener field, to the listener that asked for it.
 */
package cc.selsanix.adapter;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.activity.UserInfoEditActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.common.Constants;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.component.MyGridView;
import cc.selsanix.component.RecorderPlayer;
import cc.selsanix.component.ReportResonDialog;
import cc.selsanix.component.SelectReportDialog;
import cc.selsanix.net.handler.ReportResultHandler;
import cc.selsanix.net.handler.ReasonListHandler;
import cc.selsanix.net.http.client.HttpClient;
import cc.selsanix.datacenter.model.BaseMode;
import cc.selsanix.datacenter.model.Broadcast;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.TopTen;
import cc.selsanix.datacenter.model.TopThree;
import cc.selsanix.datacenter.model.UserBadge;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.VoiceDownloader;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.ImageUtil;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.util.AndroidEmoji;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BordcastAdpter extends BaseAdapter {

    /**
     * Typed as MainActivity because the listeners call its like, delete, option and loading
     * methods and use its support fragment manager.
     */
    private MainActivity context;
    /**
     * The constructor replaces this empty list with the caller's list itself, so rows reflect
     * whatever that list holds when getView runs.
     */
    private List<BaseMode> data = new ArrayList<BaseMode>();
    private LayoutInflater inflater;

    /**
     * Each freshly inflated broadcast row is stored under its list position; inflating that
     * position again replaces the entry.
     */
    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    public BordcastAdpter(MainActivity context, List<BaseMode> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        assetManager = context.getAssets();
    }

    /**
     * time_diff is in milliseconds. Over two days gives whole days, e.g. 259200000 / 86400000 = 3
     * days. Over one day up to two gives "yesterday". Over one hour up to a day gives whole hours,
     * e.g. 5400000 gives 1 hour. Over one minute up to an hour gives whole minutes, e.g. 150000
     * gives 2. Anything else, including zero or negative values, shows 1 minute.
     */
    private void setDay(TextView label, long time_diff) {
        try {
            //milliseconds to days
            if (time_diff > 2 * 24 * 60 * 60 * 1000) {
                label.setText(time_diff / 24 / 60 / 60 / 1000 + context.getString(R.string.day_q));
            } else if (time_diff > 1 * 24 * 60 * 60 * 1000 && time_diff <= 2 * 24 * 60 * 60 * 1000) {
                label.setText(context.getString(R.string.yesterday));
            } else if (time_diff > 60 * 60 * 1000 && time_diff <= 24 * 60 * 60 * 1000) {
                label.setText(time_diff / 60 / 60 / 1000 + context.getString(R.string.hour_q));
            } else if (time_diff > 1 * 60 * 1000 && time_diff <= 60 * 60 * 1000) {
                label.setText(time_diff / 60 / 1000 + context.getString(R.string.minute_q));
            } else {
                label.setText("1" + context.getString(R.string.minute_q));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only levels 1 to 5 set an image; any other level leaves the view's current image untouched.
     */
    private void setIcon(ImageView imageView, int level) {
        Log.i("BordcastAdpter", "imageView " + imageView + " setIcon " + level);
        switch (level) {
            case 1:
                imageView.setImageResource(R.mipmap.lag_lv1);
                break;

            case 2:
                imageView.setImageResource(R.mipmap.lag_lv2);
                break;

            case 3:
                imageView.setImageResource(R.mipmap.lag_lv3);
                break;

            case 4:
                imageView.setImageResource(R.mipmap.lag_lv4);
                break;

            case 5:
                imageView.setImageResource(R.mipmap.lag_lv5);
                break;

            default:
                break;
        }
    }

    /**
     * Levels 1 to 9 get their own icon; 0, negative or higher values all fall back to lv0.
     */
    private void setLevelIcon(ImageView imageView, int level) {
        int resId = R.mipmap.lv0;

        switch (level) {
            case 1:
                resId = R.mipmap.lv1;
                break;

            case 2:
                resId = R.mipmap.lv2;
                break;

            case 3:
                resId = R.mipmap.lv3;
                break;

            case 4:
                resId = R.mipmap.lv4;
                break;

            case 5:
                resId = R.mipmap.lv5;
                break;

            case 6:
                resId = R.mipmap.lv6;
                break;

            case 7:
                resId = R.mipmap.lv7;
                break;

            case 8:
                resId = R.mipmap.lv8;
                break;

            case 9:
                resId = R.mipmap.lv9;
                break;

            default:
                break;
        }

        imageView.setImageResource(resId);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BaseMode getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Set in the constructor and used only to open the country flag images bundled as assets.
     */
    private AssetManager assetManager = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView holder = null;
        BaseMode baseMode = getItem(position);
        View view = convertView;

        if (baseMode instanceof Broadcast) {
            Broadcast bord = (Broadcast) baseMode;

            InputStream in = null;

            MyOnClickListener clientLister1 = null;
            // A recycled view carries its ListItemView as tag; TopTen and TopThree views have no
            // tag, so they never reach this branch.
            if (view != null && view.getTag() != null) {
                holder = (ListItemView) view.getTag();
                clientLister1 = new MyOnClickListener(bord, holder);
            }

            // A tagged view is kept only when it already shows this same broadcast id; otherwise a
            // new row is inflated, because the one-time fields below would still show the old
            // broadcast.
            if (holder == null || bord.getId() != holder.id) {
                holder = new ListItemView();
                clientLister1 = new MyOnClickListener(bord, holder);

                Log.i("BordcastAdpter", "position = " + position + " Broadcast id =" + bord.getId());
                view = inflater.inflate(R.layout.user_broadcast_item, null);
                holder.name = (TextView) view.findViewById(R.id.user_name);
                holder.lang = (LinearLayout) view.findViewById(R.id.lang_linear);
                holder.user_msg = (TextView) view.findViewById(R.id.user_msg);
                holder.player = (RecorderPlayer) view
                        .findViewById(R.id.recorder_player);

                holder.head_pic = (CircleImageView) view
                        .findViewById(R.id.user_head_pic);

                holder.country_pic = (CircleImageView) view
                        .findViewById(R.id.user_country_pic);

                holder.teach_level = (ImageView) view
                        .findViewById(R.id.teach_level);

                holder.s_level = (ImageView) view
                        .findViewById(R.id.s_level);

                holder.badge = (ImageView) view
                        .findViewById(R.id.badge);

                holder.like = (ImageView) view.findViewById(R.id.like);

                holder.time_label = (TextView) view.findViewById(R.id.time_label);

                holder.num = (TextView) view.findViewById(R.id.num);

                holder.del = (ImageView) view.findViewById(R.id.del);

                holder.report = (ImageView) view.findViewById(R.id.report);

                holder.like_linear = (LinearLayout) view.findViewById(R.id.like_linear);

                View chatView = view.findViewById(R.id.contact_linear);

                chatView.setOnClickListener(clientLister1);
                holder.head_pic.setOnClickListener(clientLister1);
                holder.report.setOnClickListener(clientLister1);
                holder.id = bord.getId();

                // Only broadcast rows built here are recorded; reused rows and top blocks are not.
                lmap.put(position, view);

                // Each row gets its own toggle listener, so play state is tracked per player view.
                holder.player.setOnClickListener(new RecorderPlayerOnClicent(holder.player));
                view.setTag(holder);

                // These params give every language chip after the first a 5dp left margin.
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                layout.setMargins(DensityUtil.dip2px(this.context, 5.0F), 0, 0, 0);

                /*
                 * 显示用户名
                 */
                holder.name.setText(bord.getProfile().getFull_name());
                /*
                 * 显示语言
                 */

                if (bord.getProfile().getUser_language() != null) {
                    // The first chip in iteration order keeps the layout's default params, and
                    // every later chip gets the margin.
                    boolean first = true;
                    for (LanguageInfo language : bord.getProfile().getUser_language()) {
                        // The full language name comes from the local lookup by English name; when
                        // the lookup finds nothing, the English name is shown instead.
                        LanguageInfo temp = FileReadUtil.getLanguageInfo(context, language.getEn_name());

                        if (temp != null) {
                            language.setFullName(temp.getFullName());
                        } else {
                            language.setFullName(language.getEn_name());
                        }

                        View langView = inflater.inflate(R.layout.activity_user_lang_item, null);
                        TextView textView = (TextView) langView.findViewById(R.id.lang_name);
                        // Type 1 languages are drawn in light grey.
                        if (1 == language.getType()) {
                            textView.setTextColor(Color.parseColor("#DEDEDE"));
                        }
                        ImageView langLevel = (ImageView) langView.findViewById(R.id.lang_level);

                        setIcon(langLevel, language.getLevel());

                        textView.setText(language.getFullName());

                        if (!first) {
                            langView.setLayoutParams(layout);
                        } else {
                            first = false;
                        }

                        // Type 0 languages are inserted at the front of the row and all others are
                        // appended, so type 0 entries come first whatever their order in the list.
                        if (language.getType() == 0) {
                            holder.lang.addView(langView, 0);
                        } else {
                            holder.lang.addView(langView);
                        }
                    }
                }

                holder.user_msg.setText(AndroidEmoji.ensure(bord.getContent()));

                /*
                 * 显示语音
                 */
                if (!StringUtil.isEmpty(bord.getVoice())) {
                    // A cached voice file is looked for under storagePath/AMR/, named after the
                    // last path segment of the voice URL.
                    holder.player.setVisibility(View.VISIBLE);
                    File f = new File(AppState.storagePath + "/" + "AMR/");
                    // For example, ".../voice/abc.amr" yields "abc.amr"; a URL without "/" yields
                    // the whole string.
                    String filename = bord.getVoice().substring(bord.getVoice().lastIndexOf("/") + 1, bord.getVoice().length());
                    File amrFile = new File(f.getAbsoluteFile() + "/" + filename);
                    // With the file present, the label shows the length followed by two
                    // apostrophes, e.g. 7 becomes 7''.
                    if (amrFile.exists()) {
                        holder.player.setText(bord.getVoice_length() + "''");
                        holder.player.setVoiceFile(amrFile);
                    } else { //没有文件
                        // Without the file, the label is blank and the icon hidden while
                        // VoiceDownloader fetches the file for this player, passing the voice
                        // length along.
                        holder.player.setText("  ");
                        holder.player.setRecorderIconVisibility(View.GONE);

                        VoiceDownloader downloader = new VoiceDownloader(holder.player,
                                bord.getVoice(), bord.getVoice_length());
                        downloader.download();
                    }
                } else {
                    holder.player.setVisibility(View.GONE);
                }

                /*
                 * 显示国旗
                 */
                try {
                    in = assetManager.open("pic/" + bord.getProfile().getCountry().toLowerCase(Locale.ROOT) + ".png");
                    // The stream opened just above reads pic/<country>.png, with the code
                    // lowercased under Locale.ROOT so that device locale rules cannot change the
                    // letters, e.g. "CN" becomes pic/cn.png. Any failure, including a missing
                    // asset or a null country, leaves the flag unset.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    holder.country_pic.setImageBitmap(bitmap);
                } catch (Exception e) {
                } finally {
                    // The stream is closed here whether or not decoding worked, and any error
                    // while closing is ignored.
                    try {
                        if (in != null)
                            in.close();
                    } catch (Exception e) {
                    }
                }

                /*
                 * 显示头像
                 */
                String s = bord.getProfile().getAvatar_small();
                // The avatar is cached by the last segment of its URL, e.g. ".../a/b/face.jpg"
                // becomes storagePath/image/face.jpg.
                String fileName = s.substring(s.lastIndexOf("/") + 1, s.length());

                File file = new File(AppState.storagePath + "/image/" + fileName);
                // The local file is used when it exists; otherwise ImageLoader loads the URL into
                // the view with AvatarLoadListener.
                if (file.exists()) {
                    holder.head_pic.setImageBitmap(ImageUtil.loadBitmap(file));
                } else {
                    ImageLoader.getInstance().displayImage(bord.getProfile().getAvatar_small(), holder.head_pic, new AvatarLoadListener());
                }
            }

            // These two listeners are re-bound on every call, so like and delete always act on the
            // broadcast now at this position. Chat, avatar and report keep the listener set at
            // inflation.
            holder.like_linear.setOnClickListener(clientLister1);
            holder.del.setOnClickListener(clientLister1);

            // Everything from here runs for both new and reused rows, so it picks up changes made
            // to the Broadcast since the row was built.
            holder.num.setText("" + bord.getLike_num());

            // Any teacher level of zero or above shows the icon; negative values leave the view's
            // visibility as it is.
            if (bord.getTeacher_level() >= 0) {
                holder.teach_level.setVisibility(View.VISIBLE);
                setLevelIcon(holder.teach_level, bord.getTeacher_level());
            }

            // Training time up to 0.5 shows the 30-minute icon, and above 0.5 the one-hour icon;
            // zero or less changes nothing.
            if (bord.getTraining_time() > 0 && bord.getTraining_time() <= 0.5) {
                holder.s_level.setVisibility(View.VISIBLE);
                holder.s_level.setImageResource(R.mipmap.lv_30m);
            } else if (bord.getTraining_time() > 0.5) {
                holder.s_level.setVisibility(View.VISIBLE);
                holder.s_level.setImageResource(R.mipmap.lv_1h);
            }

            // For the current user's own broadcast, delete is shown and report is hidden.
            if (1 == bord.getIs_mine()) {
                holder.del.setVisibility(View.VISIBLE);
                holder.report.setVisibility(View.GONE);
            }

            if (1 == bord.getIs_like()) {
                holder.like.setImageResource(R.mipmap.icon_like_on);
            } else {
                holder.like.setImageResource(R.mipmap.icon_like_off);
            }

            // The badge shows when at least one of the user's badges has the badge21 type; the
            // loop stops at the first match.
            if (bord.getProfile().getUser_badge() != null
                    && bord.getProfile().getUser_badge().size() > 0) {
                boolean f = false;
                for (UserBadge badge : bord.getProfile().getUser_badge()) {
                    if (Constants.UserBadge.badge21.getValue() == badge.getBadge_type()) {
                        f = true;
                        break;
                    }
                }

                if (f) {
                    holder.badge.setVisibility(View.VISIBLE);
                }
            }


            setDay(holder.time_label, bord.getTime_diff());
        } else if (baseMode instanceof TopTen) {
            TopTen topTen = (TopTen) baseMode;
            // The ten-entry block reuses the top-three layout but sets its own label and a
            // five-column grid.
            view = inflater.inflate(R.layout.top_broadcast_three, null);

            TextView top_label = (TextView) view.findViewById(R.id.top_label);
            top_label.setText(context.getString(R.string.top_ten));

            MyGridView gridView = (MyGridView) view.findViewById(R.id.noScrollgridview);
            gridView.setNumColumns(5);
            TenAdapter threeAdapter = new TenAdapter(context, topTen.getTops());

            gridView.setAdapter(threeAdapter);
        } else if (baseMode instanceof TopThree) {
            TopThree topThree = (TopThree) baseMode;
            // The column count is not set here, so the grid uses whatever the layout defines.
            View convertThreeView = inflater.inflate(R.layout.top_broadcast_three, null);
            MyGridView gridView = (MyGridView) convertThreeView.findViewById(R.id.noScrollgridview);
            ThreeAdapter threeAdapter = new ThreeAdapter(context, topThree.getTops());

            gridView.setAdapter(threeAdapter);
            view = convertThreeView;
        }
        return view;
    }

    /**
     * Holds a broadcast row's views so a reused row can be refreshed without looking them up
     * again.
     */
    public final class ListItemView { // 自定义控件集合
        public CircleImageView head_pic;
        public CircleImageView country_pic;
        public TextView name;
        public LinearLayout lang;
        public TextView user_msg;
        public RecorderPlayer player;
        public ImageView teach_level;
        public ImageView s_level;
        public ImageView badge;
        public ImageView like;
        public TextView time_label;
        public TextView num;
        /**
         * The id of the broadcast this row was built for; getView compares it to decide whether
         * the row can be reused.
         */
        public int id;

        /* 设置删除按钮 */
        public ImageView del;

        /* 设置显示举报按钮 */
        public ImageView report;
        public LinearLayout like_linear;
    }

    /**
     * 语音播放的监听类
     */
    class RecorderPlayerOnClicent implements View.OnClickListener {
        /**
         * False until the first click, so the first click starts playback and the next one stops
         * it.
         */
        private boolean isPlayer;
        private RecorderPlayer player;

        public RecorderPlayerOnClicent(RecorderPlayer player) {
            this.player = player;
        }

        /**
         * 当单击语音控件时
         */
        @Override
        public void onClick(View v) {
            if (isPlayer) {
                player.stop();
                isPlayer = false;
            } else {
                player.start();
                isPlayer = true;
            }
        }

    }

    /**
     * Holds the listener that last asked for report reasons, so the outer setReasons can hand the
     * list back to it.
     */
    private MyOnClickListener myOnClickListener;

    /**
     * Each instance is bound to one broadcast and its row holder, and also receives the choices
     * from both report dialogs.
     */
    class MyOnClickListener implements View.OnClickListener, ReportResonDialog.SelectReportResonListener, SelectReportDialog.SelectReportDialogListener {

        private Broadcast bordcast;
        private ListItemView listItemView;

        private MyOnClickListener(Broadcast bordcast, ListItemView listItemView) {
            this.bordcast = bordcast;
            this.listItemView = listItemView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.report:
                    SelectReportDialog selectReportDialog = new SelectReportDialog();
                    selectReportDialog.setReportDialogListener(this);
                    selectReportDialog.show(context.getSupportFragmentManager(), "");
                    break;
                case R.id.user_head_pic:
                    // Tapping your own avatar opens the profile editor; anyone else's opens their
                    // profile, with the user id as extra.
                    if (bordcast.getProfile().getUser_id().equals(AppState.currentUser.getUser_id())) {
                        Intent intent = new Intent(context, UserInfoEditActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("user_id", bordcast.getProfile().getUser_id());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.contact_linear:
                    // The chat area also opens the editor for your own broadcast; for others a
                    // private chat starts only when the chat client instance is available.
                    if (bordcast.getProfile().getUser_id().equals(AppState.currentUser.getUser_id())) {
                        Intent intent = new Intent(context, UserInfoEditActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startPrivateChat(context, bordcast.getProfile().getUser_id(), bordcast.getProfile().getFull_name());
                        }
                    }
                    break;
                case R.id.like_linear:
                    // The server call is made first, then the local state flips at once. For
                    // example, is_like 0 with 4 likes becomes is_like 1 with 5, and the icon turns
                    // on.
                    context.likeBroadcast(bordcast);
                    if (1 == bordcast.getIs_like()) {
                        bordcast.setIs_like(0);
                        bordcast.setLike_num(bordcast.getLike_num() - 1);
                    } else {
                        bordcast.setIs_like(1);
                        bordcast.setLike_num(bordcast.getLike_num() + 1);
                    }
                    listItemView.num.setText("" + bordcast.getLike_num());
                    if (1 == bordcast.getIs_like()) {
                        listItemView.like.setImageResource(R.mipmap.icon_like_on);
                    } else {
                        listItemView.like.setImageResource(R.mipmap.icon_like_off);
                    }

                    break;
                case R.id.del:
                    // Removal is handled entirely by the activity.
                    context.deleteBroadcast(bordcast);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void OnSelectReson(Label item) {
            // Posts the report as type 1 with the chosen reason id and the broadcast id; the
            // handler is given the broadcast so the result can refer to it.
            context.showLoading("");
            String url = ApiUrls.REPORT + "?access_token=" + AppState.accessToken;
            RequestParams params = new RequestParams();
            params.put("reason", item.getId());
            params.put("type", 1);
            params.put("broadcast_id", bordcast.getId());
            ReportResultHandler handler = new ReportResultHandler(context);
            handler.setBroadcast(bordcast);
            HttpClient.post(context, url, params, handler);
        }

        /**
         * Choice 0 starts the report flow, and choice 1 is passed to the activity. For choice 0,
         * this listener is stored so the reasons that arrive later reach this broadcast.
         */
        @Override
        public void OnSelectModer(int pos) {
            switch (pos) {
                case 0:
                    context.showLoading("");
                    reqGetReason();
                    myOnClickListener = this;
                    break;

                case 1:
                    context.handleBroadcastOption(bordcast);
                    break;

                default:
                    break;
            }
        }

        /**
         * Shows the reason picker for the fetched list, and the picked reason comes back through
         * OnSelectReson.
         */
        public void setReasons(List<Label> mlist) {
            ReportResonDialog dialog = new ReportResonDialog();
            dialog.setResons(mlist);
            dialog.setReportResonListener(this);
            dialog.show(context.getSupportFragmentManager(), "ReportResonDialog");
        }

        /**
         * Requests the report reasons for type 1, the same type used when the report is posted.
         */
        private void reqGetReason() {
            String url = ApiUrls.REPORT_REASONS + "?access_token=" + AppState.accessToken + "&type=1";
            HttpClient.get(url, null, new ReasonListHandler(context));
        }
    }

    /**
     * Forwards the list to the listener stored by OnSelectModer choice 0. Until that has run, the
     * field is null.
     */
    public void setReasons(List<Label> mlist) {
        myOnClickListener.setReasons(mlist);
    }

}
