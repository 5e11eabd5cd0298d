package cc.selsanix.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.PracticeRecordAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.net.http.client.HttpClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * All my practice records, as student (extra "direction" 1, the default) or as teacher (2).
 */
public class PracticeRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<OrderTraining> records = new ArrayList<OrderTraining>();
    private PracticeRecordAdpter adapter;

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
        setTitleText(getString(R.string.practice_title));
        findViewById(R.id.submit).setVisibility(View.GONE);
        int direction = getIntent().getIntExtra("direction", 1);
        adapter = new PracticeRecordAdpter(this, records, direction);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        String url = (direction == 2 ? ApiUrls.TRAINING_ORDERS_URL : ApiUrls.RECORDS_URL)
                + "?access_token=" + AppState.accessToken + "&direction=" + direction;
        HttpClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                List<OrderTraining> list = new Gson().fromJson(response.toString(), new TypeToken<List<OrderTraining>>() {
                }.getType());
                records.clear();
                records.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openActivityWithExtra(OrderInfoActivity.class, "ORDER", records.get(position));
    }

    @Override
    public void onClick(View v) {
    }
}
