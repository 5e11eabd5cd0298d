/*
 * Supplies the rows of a share-target grid: a fixed list of eight share modes, each shown as a
 * logo and a label. getView inflates a new row on each call, and setLogo picks the row's logo and
 * label from the mode's getValue. When a ShareDialog was given, tapping a row calls that dialog's
 * share with the row's mode.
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
import cc.selsanix.component.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareAdpter extends BaseAdapter {

    private Context context;
    /**
     * Row order is the order of the adds in the constructor; the field is protected, so a subclass
     * can change it.
     */
    protected List<Constants.ShareMode> data = new ArrayList<Constants.ShareMode>();
    private LayoutInflater inflater;
    /**
     * May be null; rows then get no click listeners.
     */
    private ShareDialog dialog;

    public ShareAdpter(Context mContext, ShareDialog dialog) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.dialog = dialog;
        data.add(Constants.ShareMode.Wechat);
        data.add(Constants.ShareMode.WechatMoments);
        data.add(Constants.ShareMode.SinaWeibo);
        data.add(Constants.ShareMode.QQZone);
        data.add(Constants.ShareMode.QQ);
        data.add(Constants.ShareMode.Facebook);
        data.add(Constants.ShareMode.Twitter);
        data.add(Constants.ShareMode.Copy);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Constants.ShareMode getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new row and holder are inflated on every call and convertView is never reused. With a
        // dialog, each row gets its own click listener bound to its mode; without one, the row
        // takes no clicks, so they reach the grid's item click listener.
        ListView mListView = new ListView();
        view = inflater.inflate(R.layout.share_mode_item, null);
        mListView.logo = (ImageView) view.findViewById(R.id.logo);
        mListView.label = (TextView) view.findViewById(R.id.label);
        // The listener captures the mode at bind time, so a click does not look up the position
        // again.
        if (dialog != null) view.setOnClickListener(new MyOnClick(getItem(position)));
        setLogo(mListView, data.get(position));
        view.setTag(mListView);
        return view;
    }

    private void setLogo(ListView mView, Constants.ShareMode mShareMode) {

        // The switch keys on the mode's integer value, not on list order. A value with no case,
        // such as 12, leaves the inflated layout's logo and label unchanged.
        switch (mShareMode.getValue()) {
            case 0:
                mView.logo.setImageResource(R.mipmap.logo_sinaweibo);
                mView.label.setText(context.getString(R.string.sinaweibo));
                break;
            case 1:
                mView.logo.setImageResource(R.mipmap.logo_wechat);
                mView.label.setText(context.getString(R.string.wechatf));
                break;
            case 2:
                mView.logo.setImageResource(R.mipmap.logo_wechatmoments);
                mView.label.setText(context.getString(R.string.wechatmoments));
                break;
            case 3:
                mView.logo.setImageResource(R.mipmap.logo_qq);
                mView.label.setText(context.getString(R.string.qq));
                break;
            case 4:
                mView.logo.setImageResource(R.mipmap.logo_facebook);
                mView.label.setText(context.getString(R.string.facebook));
                break;
            case 5:
                mView.logo.setImageResource(R.mipmap.logo_twitter);
                mView.label.setText(context.getString(R.string.twitter));
                break;
            case 6:
                mView.logo.setImageResource(R.drawable.logo_email);
                mView.label.setText(context.getString(R.string.email));
                break;
            case 7:
                mView.logo.setImageResource(R.drawable.logo_shortmessage);
                mView.label.setText(context.getString(R.string.shortmessage));
                break;
            case 8:
                mView.logo.setImageResource(R.mipmap.logo_langlandmoments);
                // This case labels the row with the app's own name.
                mView.label.setText(context.getString(R.string.app_name));
                break;
            case 9:
                mView.logo.setImageResource(R.mipmap.logo_relay);
                mView.label.setText(context.getString(R.string.relay));
                break;
            case 10:
                mView.logo.setImageResource(R.mipmap.logo_instagram);
                mView.label.setText(context.getString(R.string.instagram));
                break;
            case 11:
                mView.logo.setImageResource(R.mipmap.logo_qqzone);
                mView.label.setText(context.getString(R.string.qzone));
                break;
            case 13:
                mView.logo.setImageResource(R.drawable.share_button_link_logo);
                mView.label.setText(context.getString(R.string.copy_url));
                break;
        }
    }

    /**
     * Binds one share mode to one row's click.
     */
    class MyOnClick implements View.OnClickListener {

        private Constants.ShareMode mode;


        public MyOnClick(Constants.ShareMode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            // Repeats the null check made when the listener was attached.
            if (dialog != null) {
                dialog.share(mode);
            }
        }
    }

    /**
     * Row view holder; inside this class its name shadows android.widget.ListView, which it has
     * nothing to do with.
     */
    private class ListView {

        public TextView label;
        public ImageView logo;
    }


}
