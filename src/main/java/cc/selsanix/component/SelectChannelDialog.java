/*
 * Shows a full-screen grid of topic channels and hands the tapped channel to a caller-supplied
 * callback. showChannel is the entry point: it reads the stored channel list first, and if that
 * list has entries the dialog opens on it at once while initData refetches the list from the
 * server to replace the stored copy for later calls. If the store returns an empty list, a
 * progress dialog covers getTopicChannelList, which stores the server list and then shows the
 * dialog; on a store error the same fetch runs without showing the progress dialog. mDatas must be
 * filled before the dialog's view is built, because onActivityCreated binds the grid adapter to
 * it.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.ViewHolder;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.TopicChannel;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectChannelDialog extends DialogFragment implements View.OnClickListener {
    private MyGridView gridView;
    /**
     * Host activity passed to showChannel; the async callbacks use it for the fragment manager,
     * the progress dialog and the failure toast.
     */
    private BaseActivity baseActivity;
    /**
     * May be null, in which case a tap only closes the dialog.
     */
    private ISelectChannel iSelectChannel ;
    private SelectChannelAdapter adapter;
    /**
     * Channels shown in the grid; filled from the store or the server before show, and indexed by
     * grid position on tap.
     */
    private List<TopicChannel> mDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen translucent theme instead of the default dialog frame.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view itself.
        View view = inflater.inflate(R.layout.dialog_select_channel, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is only available after onCreateView has returned the inflated layout.
        gridView  = (MyGridView) getView().findViewById(R.id.GridView);
        // The adapter wraps the same list object as mDatas, so a grid position also indexes mDatas
        // in the click handler.
        adapter = new SelectChannelAdapter(getContext(),mDatas);
        gridView.setAdapter(adapter);
        // An empty ColorDrawable replaces the default selector, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same index the adapter used for this cell, since both read mDatas.
                TopicChannel topicChannel = mDatas.get(position);
                if(SelectChannelDialog.this.iSelectChannel != null  ){
                    SelectChannelDialog.this.iSelectChannel.select(topicChannel);
                }
                // Closes after every tap, whether or not a callback was registered.
                SelectChannelDialog.this.dismiss();
            }
        });
        // Routed to onClick, where this id dismisses the dialog.
        getView().findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    /**
     * Call this instead of show(): it fills mDatas before the dialog is added. Both arguments are
     * kept in fields because the store and network callbacks run later.
     */
    public void showChannel(BaseActivity baseActivity,ISelectChannel iSelectChannel ){
        this.baseActivity = baseActivity;
        this.iSelectChannel = iSelectChannel;

        // The stored list decides the path: non-empty shows now, empty or error fetches from the
        // server first.
        DataHelper.getInstance().getTopicSelectChannels(new DatabaseCallBack<List<TopicChannel>>() {


            @Override
            public void onError(String err) {
                // No progress dialog is shown on this path; the fetch shows the dialog when it
                // succeeds.
                getTopicChannelList();
            }

            @Override
            public void onSuccess(List<TopicChannel> result) {
                // A null list and an empty list are both treated as no stored channels.
                if(result!=null&&result.size()>0){
                    mDatas = result;
                    // The dialog opens on the stored list; the refresh started next only rewrites
                    // the store and does not change what is on screen.
                    show(SelectChannelDialog.this.baseActivity.getSupportFragmentManager(),"selectChannelDialog");
                    initData();
                }else{
                    // Stays up until getTopicChannelList dismisses it in either of its callbacks.
                    SelectChannelDialog.this.baseActivity.showProgressDialog("");
                    getTopicChannelList();
                }
            }
        });
    }

    /**
     * Refreshes the stored channel list from the server without touching mDatas or the adapter, so
     * the open grid keeps its entries until the next showChannel. A failed request leaves the
     * stored list as it was.
     */
    public void initData(){
        // The access token is sent as a query parameter; getTokenInfo() must return a token object
        // here.
        String url = HttpConstants.TOPIC_CHANNEL_URL + "?access_token=" + SelsaNixApp.instance.getTokenInfo().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url,
                new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int statusCode, String responseString,
                                          JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            // The TypeToken carries the element type List<TopicChannel>, which a
                            // plain class literal cannot express because of erasure.
                            List<TopicChannel> topicChannels =
                                    gson.fromJson(response.toString(), new TypeToken<List<TopicChannel>>() {}.getType());
                            // The old stored entries are cleared before the new list is written,
                            // so the store ends up holding the server's list.
                            DataHelper.getInstance().clearTopicSelectChannels();
                            DataHelper.getInstance().saveTopicSelectChannels(topicChannels);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored; the dialog is already showing from the stored list.
                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          JSONObject responseError) {
                    }
                });
    }

    /**
     * Fetch used when no stored list is available: on success it sets mDatas, stores it and opens
     * the dialog; on failure it shows a network toast and the dialog never opens.
     */
    private void getTopicChannelList(){
        String url = HttpConstants.TOPIC_CHANNEL_URL + "?access_token=" + SelsaNixApp.instance.getTokenInfo().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url,
                new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int statusCode, String responseString,
                                          JSONArray response) {
                        try {
                            // Dismissed first, so the progress dialog goes away even if parsing
                            // below throws.
                            baseActivity.dismissProgressDialog();
                            Gson gson = new Gson();
                            // Must be assigned before show(), since onActivityCreated builds the
                            // adapter from mDatas.
                            mDatas =
                                    gson.fromJson(response.toString(), new TypeToken<List<TopicChannel>>() {}.getType());
                            // Stored so that the next showChannel finds a non-empty list and opens
                            // at once.
                            DataHelper.getInstance().saveTopicSelectChannels(mDatas);
                           show(SelectChannelDialog.this.baseActivity.getSupportFragmentManager(),"selectChannelDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          JSONObject responseError) {
                        // Clears the progress dialog and tells the user the network failed;
                        // nothing is shown.
                        try {
                            baseActivity.dismissProgressDialog();
                            baseActivity.showToast(baseActivity.getResources()
                                    .getString(R.string.netness_tip));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Grid adapter whose cells show a channel's title and icon. The resource id 0 given to super
     * is not used for inflation because getView is overridden.
     */
    public class SelectChannelAdapter  extends ArrayAdapter<TopicChannel> {

        public SelectChannelAdapter(Context context ,List<TopicChannel> topicChannels) {
            super(context, 0,topicChannels );
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The recycled view, parent and position are handed to ViewHolder.get together with
            // the cell layout; the holder's convert view is what the grid displays.
            ViewHolder viewHolder = ViewHolder.get(
                    getContext(), view, parent, R.layout.share_mode_item, position);

            TopicChannel item = getItem(position);
            viewHolder.setText(R.id.label, item.getTitle());

            // Loads the icon URL asynchronously with a cross-fade and falls back to the default
            // picture when loading fails.
            Glide
                 .with(getContext())
                 .load(item.getIcon_url())
                 .crossFade()
                 .error(R.drawable.im_default_pic)
                 .into(((ImageView) viewHolder.getView(R.id.logo)));
            return viewHolder.getConvertView();
        }

    }

    /**
     * Receives the channel the user tapped, just before the dialog closes.
     */
    public interface ISelectChannel {

        void select(TopicChannel channel);
    }
}
