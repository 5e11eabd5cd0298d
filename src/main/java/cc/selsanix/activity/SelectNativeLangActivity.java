/*
 * Multi-choice list of every known language. The languages come from the app-wide cache
 * SelsaNixApp.LANGUAGE_INFOS or, when that is empty, from LANGUAGE_URL. showLanguages adds one row
 * per cached language in cache order and ticks those whose language_id matches the list in the
 * chosenKey() extra. onClick maps ticked rows back to cache entries by the same index. Subclasses
 * change only the extra name, as SelectSecondLangActivity does.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks one or more mother languages; the ones in extra "mother_langs" start checked. Answers with
 * the picked languages as extra "lang" (ArrayList of LanguageInfo).
 */
public class SelectNativeLangActivity extends BaseActivity {
    private ListView listView;
    private ArrayAdapter<String> adapter;

    /**
     * The extra holding the languages chosen before.
     */
    protected String chosenKey() {
        // This is read only in showLanguages, so overriding it changes which extra pre-ticks rows
        // and nothing else.
        return "mother_langs";
    }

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
        setTitleText(getString(R.string.countrytip));
        listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        findViewById(R.id.submit).setOnClickListener(this);
        // A non-empty cache is used directly, with no request.
        if (SelsaNixApp.LANGUAGE_INFOS.size() > 0) {
            showLanguages();
        } else {
            showLoading("");
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(HttpConstants.LANGUAGE_URL, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                @Override
                public void onSuccess(int statusCode, String message, JSONArray response) {
                    hideLoading();
                    List<LanguageInfo> items = new ArrayList<LanguageInfo>();
                    // A null response gives an empty list, which still replaces the cache.
                    for (int i = 0; response != null && i < response.length(); i++) {
                        items.add(new Gson().fromJson(response.optJSONObject(i).toString(), LanguageInfo.class));
                    }
                    // The whole cache is replaced rather than appended to, so a second load does
                    // not duplicate entries.
                    SelsaNixApp.LANGUAGE_INFOS.clear();
                    SelsaNixApp.LANGUAGE_INFOS.addAll(items);
                    showLanguages();
                }

                @Override
                public void onFailure(int statusCode, Throwable error, JSONObject response) {
                    hideLoading();
                    showToast(getString(R.string.network_fail));
                    // Without languages there is nothing to pick, so the screen closes with no
                    // result set.
                    finish();
                }
            });
        }
    }

    private void showLanguages() {
        // This is null when the caller passed no such extra; then no row is ticked.
        List<LanguageInfo> chosen = (List<LanguageInfo>) getIntent().getSerializableExtra(chosenKey());
        adapter.clear();
        for (int i = 0; i < SelsaNixApp.LANGUAGE_INFOS.size(); i++) {
            LanguageInfo info = SelsaNixApp.LANGUAGE_INFOS.get(i);
            adapter.add(info.getFull_name());
            for (int j = 0; chosen != null && j < chosen.size(); j++) {
                // Matching is by language_id, so entries in the extra need only carry the same id
                // as a cached language.
                if (info.getLanguage_id().equals(chosen.get(j).getLanguage_id())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            ArrayList<LanguageInfo> picked = new ArrayList<LanguageInfo>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            // Row i is cache entry i. This holds as long as the cache is not replaced while the
            // list is shown.
            for (int i = 0; i < SelsaNixApp.LANGUAGE_INFOS.size(); i++) {
                if (checked.get(i)) {
                    picked.add(SelsaNixApp.LANGUAGE_INFOS.get(i));
                }
            }
            Intent data = new Intent();
            // ArrayList is Serializable, so the list travels as one extra. With nothing ticked it
            // is empty, not absent.
            data.putExtra("lang", picked);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
