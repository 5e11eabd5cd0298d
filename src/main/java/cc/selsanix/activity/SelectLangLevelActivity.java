/*
 * Lists five single-choice rows, "LV1" to "LV5", and pre-checks the level the passed language
 * already has. The screen finishes as soon as a row is tapped, so the submit button is hidden.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.LanguageInfo;

/**
 * Picks the level (1 to 5) of the language in extra "lang"; answers with extra "level".
 */
public class SelectLangLevelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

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
        // This may be null; then the title is left as it is and no row starts checked.
        LanguageInfo language = (LanguageInfo) getIntent().getSerializableExtra("lang");
        if (language != null) {
            setTitleText(language.getFull_name());
        }
        findViewById(R.id.submit).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        for (int level = 1; level <= 5; level++) {
            adapter.add("LV" + level);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // The row index is the level minus 1, so a level of 3 checks row 2. A level outside 1 to 5
        // checks nothing.
        if (language != null && language.getLevel() >= 1 && language.getLevel() <= 5) {
            listView.setItemChecked(language.getLevel() - 1, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The reverse mapping applies here: tapping row 4 answers level 5.
        data.putExtra("level", position + 1);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
