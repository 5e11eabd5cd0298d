package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All topics of the user in extra "userid"; a tap opens the topic.
 */
public class MyTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<Topic> topics = new ArrayList<Topic>();
    private ArrayAdapter<String> adapter;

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
        setTitleText(getString(R.string.topic));
        findViewById(R.id.submit).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        String userId = getIntent().getStringExtra("userid");
        String url = HttpConstants.PUBLIC_USER_TOPICS + "/" + userId;
        if (getApp().getAccount() != null) {
            url = HttpConstants.USER_TOPICS + "/" + userId + "?access_token=" + getApp().getAccount().getAccessToken();
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String message, JSONArray data) {
                List<Topic> loaded = new Gson().fromJson(data.toString(), new TypeToken<List<Topic>>() {
                }.getType());
                topics.clear();
                topics.addAll(loaded);
                adapter.clear();
                for (Topic topic : topics) {
                    adapter.add(topic.getCreated_at() + "\n" + topic.getContent());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("topic", topics.get(position));
        openActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }
}
