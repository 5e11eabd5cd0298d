/*
 * Supplies the share targets shown in a TopicShareDialog as items the user toggles on and off. The
 * constructor fixes the targets: MeiPai first when requested, then Sina Weibo, WeChat Moments, QQ
 * Zone and Facebook. Each tap adds the tapped target to selectData or removes it, then redraws all
 * rows. setLogo picks a logo and label by ShareMode.getValue, and for several targets it shows one
 * image when selected and another when not. getSelectData and getSelectMode both hand out that
 * same selection list.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.common.Constants;
import cc.selsanix.common.Constants.ShareMode;
import cc.selsanix.component.TopicShareDialog;

import java.util.ArrayList;
import java.util.List;

public class TopicShareAdpter extends BaseAdapter {

    private List<ShareMode> data = new ArrayList<ShareMode>();
    private LayoutInflater inflater;
    private Context context;
    private TopicShareDialog dialog;
    /**
     * Targets toggled on, in the order they were tapped; only MyOnClick adds to or removes from it
     * inside this class.
     */
    private List<ShareMode> selectData = new ArrayList<ShareMode>();

    public TopicShareAdpter(Context context,TopicShareDialog dialog,boolean isContainMeipai){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dialog = dialog;

        // When MeiPai is included it takes position 0 and the other four targets move down by one.
        if(isContainMeipai)
            data.add(Constants.ShareMode.MeiPai);


        data.add(Constants.ShareMode.SinaWeibo);
        data.add(Constants.ShareMode.WechatMoments);
        data.add(Constants.ShareMode.QQZone);
        data.add(Constants.ShareMode.Facebook);
    }

    /**
     * The returned list is the live selection, so the caller sees later toggles and changes it
     * shares with the adapter.
     */
    public List<ShareMode> getSelectData() {
        return selectData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShareMode getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view and ignores convertView, so the click listener and the
        // logo always belong to the current position; the tag is set but not read by this adapter.
        ListView holder = new ListView();
        convertView = inflater.inflate(R.layout.share_mode_item , null);
        holder.logo = (ImageView) convertView.findViewById(R.id.logo);
        holder.label = (TextView) convertView.findViewById(R.id.label);
        // The listener is built from the ShareMode at this position, not the position itself.
        convertView.setOnClickListener(new MyOnClick(getItem(position)));
        setLogo(holder , data.get(position));
        convertView.setTag(holder);
        return convertView;
    }

    private void setLogo(ListView holder , ShareMode item){
        // Cases with two images switch between the selected logo and the plain "1" logo on every
        // redraw. Cases with one image show it either way. A value with no case keeps the layout's
        // default image and label.
        switch (item.getValue()){
            case 0:
                if(selectData.contains(item)) {
                    holder.logo.setImageResource(R.mipmap.logo_sinaweibo);
                }else {
                    holder.logo.setImageResource(R.mipmap.share_sina_logo1);
                }
                holder.label.setText(context.getString(R.string.sinaweibo));
                break;
            case 1:
                holder.logo.setImageResource(R.mipmap.logo_wechat);
                holder.label.setText(context.getString(R.string.wechatf));
                break;
            case 2:
                if(selectData.contains(item)){
                    holder.logo.setImageResource(R.mipmap.logo_wechatmoments);
                }else {
                    holder.logo.setImageResource(R.mipmap.share_moments_logo1);
                }
                holder.label.setText(context.getString(R.string.wechatmoments));
                break;
            case 3:
                holder.logo.setImageResource(R.mipmap.logo_qq);
                holder.label.setText(context.getString(R.string.qq));
                break;
            case 4:
                if(selectData.contains(item)){
                    holder.logo.setImageResource(R.mipmap.logo_facebook);
                }else {
                    holder.logo.setImageResource(R.mipmap.share_facebook_logo1);
                }
                holder.label.setText(context.getString(R.string.facebook));
                break;
            case 5:
                holder.logo.setImageResource(R.mipmap.logo_twitter);
                holder.label.setText(context.getString(R.string.twitter));
                break;
            case 6:
                if(selectData.contains(item))
                    holder.logo.setImageResource(R.drawable.logo_email);
                holder.label.setText(context.getString(R.string.email));
                break;
            case 7:
                holder.logo.setImageResource(R.drawable.logo_shortmessage);
                holder.label.setText(context.getString(R.string.shortmessage));
                break;
            case 8:
                holder.logo.setImageResource(R.mipmap.logo_langlandmoments);
                holder.label.setText(context.getString(R.string.app_name));
                break;
            case 9:
                holder.logo.setImageResource(R.mipmap.logo_relay);
                holder.label.setText(context.getString(R.string.relay));
                break;
            case 10:
                if(selectData.contains(item)){
                    holder.logo.setImageResource(R.mipmap.logo_instagram);
                }else {
                    holder.logo.setImageResource(R.mipmap.share_instagram_logo1);
                }
                holder.label.setText(context.getString(R.string.instagram));
                break;
            case 11:
                if(selectData.contains(item)){
                    holder.logo.setImageResource(R.mipmap.logo_qqzone);
                }else {
                    holder.logo.setImageResource(R.mipmap.share_qqzone_logo1);
                }
                holder.label.setText(context.getString(R.string.qzone));
                break;
            case 12:
                if(selectData.contains(item)) {
                    holder.logo.setImageResource(R.mipmap.share_meipai_logo);
                }else {
                    holder.logo.setImageResource(R.mipmap.share_meipai_logo1);
                }
                holder.label.setText(context.getString(R.string.meipai));
                break;
            default:break;

        }

    }

    /**
     * Despite its name this is not android.widget.ListView; it only holds one row's logo and label
     * views.
     */
    private class ListView {
        public ImageView logo;
        public TextView label;
    }

    /**
     * Returns the same list object as getSelectData.
     */
    public List<ShareMode> getSelectMode(){
        return selectData;
    }

    class MyOnClick implements View.OnClickListener {

        private ShareMode item;
        public MyOnClick(ShareMode item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Tapping toggles membership using equals on ShareMode, so each mode is in the list at
            // most once; notifyDataSetChanged then rebuilds every row so setLogo reflects the new
            // state.
            if(selectData.contains(item)){
                selectData.remove(item);
            }else {
                selectData.add(item);
            }
            notifyDataSetChanged();
        }

    }
}
