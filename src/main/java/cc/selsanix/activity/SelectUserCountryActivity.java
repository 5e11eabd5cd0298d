/*
 * Hosts SelectCountryFragment and stores the country it reports as this activity's result.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.CountryInfo;
import cc.selsanix.fragment.SelectCountryFragment;

/**
 * Picks the country a user lives in. Answers with result code 0 and the CountryInfo as extra
 * "countryCode".
 */
public class SelectUserCountryActivity extends BaseActivity implements SelectCountryFragment.SelectCallBack {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        SelectCountryFragment fragment = new SelectCountryFragment();
        fragment.setBaseActivity(this);
        fragment.setSelectCallBack(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onSelect(CountryInfo country) {
        Intent data = new Intent();
        // CountryInfo goes in through the putExtra overload that matches its type.
        data.putExtra("countryCode", country);
        // The result is only stored here; the activity stays open, and the caller receives the
        // result when the screen finishes. Result code 0 equals RESULT_CANCELED, so callers check
        // the "countryCode" extra instead.
        setResult(0, data);
    }

    @Override
    public void onClick(View v) {
    }
}
