/*
 * Lets the user tick channels and recommends one topic to them. initView loads the channel list
 * through NetworkManager into channels and copies each name into the adapter, so list position i
 * always stands for channels.get(i). onClick reads the ticked positions and keeps at most three
 * channel ids. It sends them with the topic id from the intent extra. Success returns RESULT_OK to
 * the caller; failure shows the server's message.
 */
package cc.selsanix.activity;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.RecommandTopicModule;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommends the topic in extra "id" to up to three channels; answers RESULT_OK once done.
 */
public class RecommandTopicActivity extends BaseActivity {
    /**
     * Channels in the order the list shows them; onClick maps a ticked position back to its id
     * through this list.
     */
    private final List<RecommandTopicModule> channels = new ArrayList<RecommandTopicModule>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.label_recommend));
        listView = (ListView) findViewById(R.id.list);
        // Multiple choice lets getCheckedItemPositions report every ticked row in onClick.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        findViewById(R.id.submit).setOnClickListener(this);
        subscriptions.add(NetworkManager.getInstance().getRecommandChannel()
                .subscribe(new HttpResponseSubscriber<ListResult<RecommandTopicModule>>() {
                    @Override
                    public void onSuccess(ListResult<RecommandTopicModule> result) {
                        // Both lists are cleared first, so channels and adapter rows stay in step
                        // if the load answers again.
                        channels.clear();
                        channels.addAll(result.getResp_data());
                        adapter.clear();
                        for (RecommandTopicModule channel : channels) {
                            adapter.add(channel.getName());
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.submit) {
            return;
        }
        // There are always three slots because recommandTopic takes three ids; slots left unfilled
        // stay 0.
        int[] ids = new int[3];
        int count = 0;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // The loop stops at the third ticked row. With rows 1, 4, 5 and 7 ticked, ids holds the
        // channels at 1, 4 and 5, and row 7 is dropped.
        for (int i = 0; i < channels.size() && count < 3; i++) {
            if (checked.get(i)) {
                ids[count++] = channels.get(i).getId();
            }
        }
        // With nothing ticked, or no channels loaded, no request is sent.
        if (count == 0) {
            showToast(getString(R.string.recommend_topic_fail));
            return;
        }
        // The topic id comes from extra "id", and is 0 when the extra is absent.
        subscriptions.add(NetworkManager.getInstance().recommandTopic(getIntent().getIntExtra("id", 0), 1,
                ids[0], ids[1], ids[2], showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast(e.getMessage());
                    }
                }));
    }
}
