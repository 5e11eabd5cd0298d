/*
 * Lets the user choose which languages filter topics and saves the choice as a comma-separated id
 * string under the "topic_filter_lang" preference. initData reads the saved ids. init copies the
 * app-wide language list into the rows, adds an "all" row first and an "other" row last, and marks
 * saved ids as selected. When the shared list is empty, initViews fetches it, refills it and
 * rebuilds the rows. A level above zero means selected, and onClick turns the selected rows back
 * into the preference string.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.FilterLanguageAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.StringUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterLanguageActivity extends BaseActivity {

    private ListView        listView;
    private ImageView       closeImage;

    private FilterLanguageAdapter       adapter;
    /**
     * Starts as an empty list so the adapter always has a list to bind. init replaces it with a
     * new list instead of filling this one.
     */
    private List<LanguageInfo>          languageInfos           = new ArrayList<>();
    /**
     * Stays null when the preference is empty. A null or empty array leaves every row's level as
     * it was.
     */
    private String[]                    filterLanguageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_language);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void initData() {
        // Values written by onClick look like "3,7" or "other", or "" when all languages are
        // chosen.
        String filters = SharedPreferencesUtil.getString(this, "topic_filter_lang", "");
        if(!StringUtil.isEmpty(filters)){
            filterLanguageIds = filters.split(",");
        }
        // Rows are built here only when the shared list is already loaded. Otherwise initViews
        // downloads the list and calls init itself.
        if(SelsaNixApp.LANGUAGE_INFOS.size() > 0){
            init();
        }
    }

    private void init(){
        // Builds a list of N nulls because Collections.copy needs a destination at least as long
        // as the source. The copy is shallow, so the setLevel calls below also change the
        // LanguageInfo objects held in SelsaNixApp.LANGUAGE_INFOS.
        languageInfos = new ArrayList<>(Arrays.asList(new LanguageInfo[SelsaNixApp.LANGUAGE_INFOS.size()]));
        Collections.copy(languageInfos, SelsaNixApp.LANGUAGE_INFOS);
        LanguageInfo all = new LanguageInfo();
        all.setLanguage_id("all");
        all.setLevel(5);
        all.setFull_name(getString(R.string.all));
        // "all" goes at index 0 with level 5, so it is selected unless a saved filter says
        // otherwise.
        languageInfos.add(0, all);
        LanguageInfo other = new LanguageInfo();
        other.setLanguage_id("other");
        other.setLevel(-1);
        other.setFull_name(getString(R.string.other));
        languageInfos.add(other);
        // Mark the languages saved in the filter as selected
        if(filterLanguageIds != null && filterLanguageIds.length >0){
            for (LanguageInfo languageInfo : languageInfos){
                for(String filterId : filterLanguageIds){
                    // A saved id can match either the numeric id or language_id, so both "3" and
                    // "other" are found. A row ends at 5 if any saved id matches and at -1
                    // otherwise. Example: with saved "3,7", rows 3 and 7 get 5, while "all" and
                    // every other row get -1.
                    if((filterId.equals("" + languageInfo.getId()) || filterId.equals(languageInfo.getLanguage_id()))){
                        languageInfo.setLevel(5);
                        break;
                    } else{
                        languageInfo.setLevel(-1);
                    }
                }
            }
        }
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.list);
        adapter = new FilterLanguageAdapter(this, languageInfos);
        listView.setAdapter(adapter);
        closeImage = (ImageView) findViewById(R.id.close);
        // The download happens only when the app-wide cache is empty, so later openings reuse the
        // cached list.
        if (SelsaNixApp.LANGUAGE_INFOS.size() == 0) {
            showLoading("");
            String url = HttpConstants.LANGUAGE_URL;
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {

                @Override
                public void onSuccess(int statusCode, String message, JSONArray response) {
                    hideLoading();
                    try {
                        Gson gson = new Gson();
                        // A null or empty response leaves the shared cache and the rows untouched.
                        // Only the loading view is hidden.
                        if(response != null && response.length() > 0){
                            List<LanguageInfo> itemsTmp = new ArrayList<LanguageInfo>();
                            for(int i = 0; i < response.length(); i++){
                                JSONObject object = response.getJSONObject(i);
                                LanguageInfo item = gson.fromJson(object.toString(), LanguageInfo.class);
                                itemsTmp.add(item);
                            }
                            // The cache is cleared only after every item has parsed. A parse error
                            // thrown inside the loop therefore leaves the old cache in place.
                            SelsaNixApp.LANGUAGE_INFOS.clear();
                            SelsaNixApp.LANGUAGE_INFOS.addAll(itemsTmp);
                            init();
                            // init() made a new row list: the adapter is given that one.
                            adapter = new FilterLanguageAdapter(FilterLanguageActivity.this, languageInfos);
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error, JSONObject response) {
                    // On failure the rows stay as they were, which is an empty list when nothing
                    // was cached.
                    hideLoading();
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        // Rows are walked in order. The first selected "all" or "other" row ends the walk and
        // overrides any ids gathered so far. Example: selected rows 3 and 7 give "3,7". A selected
        // "all" at index 0 gives "". Selected rows 3 and "other" give "other". The clicked view is
        // not checked, so any click routed here saves the selection.
        boolean hasSeleted = false;
        String ids = "";
        boolean isFirst = true;
        for (LanguageInfo languageInfo : languageInfos){
            if(languageInfo.getLevel() > 0){
                if("all".equals(languageInfo.getLanguage_id()) && languageInfo.getLevel() > 0){
                    hasSeleted = true;
                    ids = "";
                    break;
                } else if("other".equals(languageInfo.getLanguage_id()) && languageInfo.getLevel() > 0){
                    hasSeleted = true;
                    ids = "other";
                    break;
                } else{
                    if(isFirst){
                        ids += languageInfo.getId();
                        isFirst = false;
                    } else{
                        ids += "," + languageInfo.getId();
                    }
                    hasSeleted = true;
                }
            }
        }
        // With no row selected, nothing is saved and the screen stays open behind an alert.
        if(hasSeleted){
            if(!StringUtil.isEmpty(ids)){
                SharedPreferencesUtil.putString(FilterLanguageActivity.this, "topic_filter_lang", ids);
            } else{
                SharedPreferencesUtil.putString(FilterLanguageActivity.this, "topic_filter_lang", "");
            }
            // Result code 2001 goes back to the launching screen before this one closes.
            setResult(2001);
            finish();
        } else{
            showAlertDialog(getString(R.string.tip), getString(R.string.filter_language_fail), null);
        }
    }

    public void setCloseImage(){
        closeImage.setImageResource(R.mipmap.suer_close);
    }
}
