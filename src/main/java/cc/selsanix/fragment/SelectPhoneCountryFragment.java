/*
 * Shows a searchable, indexed list of phone country codes and hands the chosen country to a
 * callback. On the first view creation, if no country rules are held yet, it shows a loading
 * indicator, registers an SMSSDK event handler and requests the supported countries. The handler
 * parses zone/rule pairs into countryRules, then posts showCountries to the UI thread.
 * showCountries builds a flat list of group header rows and country rows from SMSSDK's grouped
 * list and binds it to the list view. The activity given to setActivity is used for loading, back
 * navigation and the UI-thread post.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.SelectPhoneAdapter;
import cc.selsanix.component.IndexableListView;
import cc.selsanix.datacenter.model.CountryPhone;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectPhoneCountryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View contentView;
    protected IndexableListView countryListView;

    private BaseActivity activity;
    private SelectCountryCallBack callBack;

    private HashMap<String, String> countryRules;
    private ArrayList<CountryPhone> countryList;

    private EventHandler handler;

    private SelectPhoneAdapter countryAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so the list and search state
        // survive when the view is recreated. It is inflated with no parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.select_country, null);
        }

        return contentView;
    }

    /**
     * Called from the SMSSDK handler, with null on failure. Only entries whose "zone" and "rule"
     * are both non-empty are kept, keyed by zone. A later duplicate zone overwrites the earlier
     * rule.
     */
    private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
        // 解析国家列表
        if (countries != null) {
            for (HashMap<String, Object> country: countries) {
                String code = (String) country.get("zone");
                String rule = (String) country.get("rule");
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
                    continue;
                }

                if (countryRules == null) {
                    countryRules = new HashMap<>();
                }
                countryRules.put(code, rule);
            }
        }

        // Runs on failure too, so the loading indicator is always dismissed
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCountries();
            }
        });

    }

    public void showCountries() {
        activity.dismissLoading();

        // When no rules were parsed, whether from failure or an empty reply, the indicator is
        // dismissed but no adapter is set, so the list stays empty.
        if (countryRules == null || countryRules.size() <= 0) {
            return ;
        }

        HashMap<Character, ArrayList<String[]>> countries = SMSSDK.getGroupedCountryList();

        // Each group key becomes a "group" header row followed by that group's countries. Group
        // order follows HashMap key iteration, which does not guarantee alphabetical order.
        countryList = new ArrayList<>();
        for (Character ch: countries.keySet()) {
            CountryPhone groupCountry = new CountryPhone();
            groupCountry.setType("group");
            groupCountry.setGroupName(ch + "");
            countryList.add(groupCountry);

            ArrayList<String[]> countrys = countries.get(ch);

            for (String[] country : countrys) {
                CountryPhone c = new CountryPhone();
                c.setGroupName(ch + "");
                // Each country array is read positionally as name, code and id at indexes 0, 1 and
                // 2.
                c.setName(country[0]);
                c.setCode(country[1]);
                c.setId(country[2]);
                countryList.add(c);
            }

        }

        countryAdapter = new SelectPhoneAdapter(activity, countryList);
        countryListView.setAdapter(countryAdapter);

        countryListView.setOnItemClickListener(SelectPhoneCountryFragment.this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs only on the first view creation, because countryListView is kept along with
        // contentView when the view is recreated.
        if (countryListView == null) {
            countryListView = (IndexableListView) view.findViewById(R.id.listView);
            countryListView.setFastScrollEnabled(true);

            countryListView.setOnItemClickListener(this);


            initSearchView();


            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            // Countries are requested only when no rules are held. The handler is registered
            // before the request so that the reply event reaches it.
            if (countryRules == null || countryRules.size() <= 0) {
                activity.showLoading("");

                handler = new EventHandler() {

                    @Override
                    public void afterEvent(int event, int result, Object data) {
                        // Other SMSSDK events arriving at this handler are ignored, and any result
                        // other than complete is treated as a failure.
                        if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                onCountryListGot((ArrayList<HashMap<String, Object>>) data);
                            } else {
                                onCountryListGot(null);
                            }
                        }
                    }
                };
                SMSSDK.registerEventHandler(handler);
                SMSSDK.getSupportedCountries();
            }
        }

    }

    private void initSearchView() {
        final EditText searchView = (EditText) contentView.findViewById(R.id.etSearch);
        final View deleteView = contentView.findViewById(R.id.ivDeleteText);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setText(null);
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering applies only when the current adapter is an ArrayAdapter. Otherwise
                // the typed text does not change the list.
                if (countryListView.getAdapter() instanceof ArrayAdapter) {
                    ((ArrayAdapter) countryListView.getAdapter()).getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the search box holds text.
                if (s.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is taken from the adapter at the clicked position, not from countryList. The
        // "rules" entry is the fragment's own countryRules map, and "page" is always 1.
        CountryPhone country = (CountryPhone) parent.getAdapter().getItem(position);
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("id", country.getId());
        result.put("code", country.getCode());
        result.put("name", country.getName());
        result.put("rules", countryRules);
        result.put("page", 1);

        if (callBack != null) {
            callBack.onCountrySelected(result);
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is only created when rules were missing at view creation and is null
        // otherwise. Any exception from unregistering is discarded.
        try {
            SMSSDK.unregisterEventHandler(handler);
        } catch (Exception e) {

        }
    }

    public void setCallBack(SelectCountryCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The map passed in carries the keys "id", "code", "name", "rules" and "page", as filled by
     * onItemClick.
     */
    public static interface SelectCountryCallBack {
        void onCountrySelected(HashMap<String, Object> country);
    }
}
