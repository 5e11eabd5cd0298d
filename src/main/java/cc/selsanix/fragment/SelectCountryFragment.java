/*
 * Shows a searchable, indexed list of countries read through FileReadUtil and returns the tapped
 * CountryInfo through SelectCallBack before navigating back. The host must call setBaseActivity
 * before the view is created, because onCreateView loads the list with it. setSelectCallBack must
 * be called before a tap. The root view and list view are kept in fields, so a recreated view
 * reuses them instead of reloading the file.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.SelectCountryAdapter;
import cc.selsanix.component.IndexableListView;
import cc.selsanix.datacenter.model.CountryInfo;
import cc.selsanix.utils.FileReadUtil;

import java.util.ArrayList;

public class SelectCountryFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private BaseActivity baseActivity;
    private View rootView;
    private SelectCountryAdapter countryAdapter;
    protected IndexableListView   countryListView;
    private ArrayList<CountryInfo>  countryList;

    private SelectCallBack selectCallBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflation and the file read happen only the first time; later calls return the same root
        // view. It is inflated with no parent, so the root's layout_ attributes are not applied.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.select_country, null);

            countryList = FileReadUtil.readCountryList(baseActivity);
            countryAdapter = new SelectCountryAdapter(baseActivity,countryList);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs once, matching the cached root view, so the adapter and listeners are not
        // attached twice.
        if(countryListView == null) {

            countryListView = (IndexableListView) view.findViewById(R.id.listView);
            countryListView.setFastScrollEnabled(true);
            countryListView.setOnItemClickListener(this);
            countryListView.setAdapter(countryAdapter);

            initSearchBar();

            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.onBackPressed();
                }
            });
        }
    }

    private void initSearchBar() {

        final EditText searchInput = (EditText) rootView.findViewById(R.id.etSearch);
        final View deleteTextView = rootView.findViewById(R.id.ivDeleteText);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText(null);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering is applied only when the adapter is an ArrayAdapter; its filter runs
                // asynchronously on the typed text.
                if (countryListView.getAdapter() instanceof ArrayAdapter) {
                    ArrayAdapter<CountryInfo> mCountiesAdapter = (ArrayAdapter<CountryInfo>) countryListView
                            .getAdapter();
                    mCountiesAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button shows only while the box has text.
                if (s.length() == 0) {
                    deleteTextView.setVisibility(View.GONE);
                } else {
                    deleteTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter rather than countryList, so a position in the filtered
        // list maps to the right country.
        CountryInfo selectInfo = (CountryInfo) parent.getAdapter().getItem(position);
        // Without a callback the tap is ignored and the screen stays open.
        if(selectCallBack != null) {
            selectCallBack.onSelect(selectInfo);
            baseActivity.onBackPressed();
        }
    }


    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    public interface SelectCallBack {
        void onSelect(CountryInfo selectInfo);
    }
}
