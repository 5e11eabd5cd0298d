package cc.selsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.PracticeLangAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * My practice languages with their levels; a tap opens the level picker for that language.
 */
public class PracticeLangActivity extends BaseActivity {
    /**
     * The language whose level is being picked; set by PracticeLangAdpter.
     */
    public LanguageInfo selectedLanguage;
    private PracticeLangAdpter adapter;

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
        // the languages I learn (type 1), as the practice screen counts them
        List<LanguageInfo> languages = new ArrayList<LanguageInfo>();
        for (LanguageInfo language : AppState.currentUser.getUser_language()) {
            if (language.getType() == 1) {
                languages.add(language);
            }
        }
        adapter = new PracticeLangAdpter(this, languages);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && selectedLanguage != null) {
            selectedLanguage.setLevel(data.getIntExtra("level", selectedLanguage.getLevel()));
            AppState.languageDb.saveLanguage(selectedLanguage);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
