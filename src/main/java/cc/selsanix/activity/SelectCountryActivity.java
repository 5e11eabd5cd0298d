/*
 * Hosts SelectPhoneCountryFragment and turns its selection into the activity result. The fragment
 * is given this activity and the callback before it is added to the container.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.fragment.SelectPhoneCountryFragment;

import java.util.HashMap;

/**
 * Picks the country of a phone number. Answers with result code 0 and extra "data", a map of
 * "id", "code", "name" and "rules".
 */
public class SelectCountryActivity extends BaseActivity implements SelectPhoneCountryFragment.SelectCountryCallBack {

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
        SelectPhoneCountryFragment fragment = new SelectPhoneCountryFragment();
        fragment.setActivity(this);
        fragment.setCallBack(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onCountrySelected(HashMap<String, Object> country) {
        Intent data = new Intent();
        // HashMap is Serializable, so putExtra stores the whole map as one serializable extra.
        data.putExtra("data", country);
        // 0 is the value of RESULT_CANCELED, so the caller must look for extra "data", not the
        // result code, to know a country was picked.
        setResult(0, data);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
