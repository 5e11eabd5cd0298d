/*
 * A full-screen translucent dialog listing languages for multi-select. Tapping a row toggles that
 * language in select and redraws the list; any click routed to onClick, including confirm, closes
 * the dialog, and confirm first hands select to the listener. setLangs and setActivity are read
 * when the view is created, because onViewCreated passes both to the adapter along with this
 * dialog. select is never cleared here, so choices persist across showings of the same instance.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.TopicLangAdapter;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicLangDialog extends DialogFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    private ListView listView;
    private List<LanguageInfo> langs = null;
    private TopicLangAdapter adapter;
    private TopicLangListener langListener;
    private BaseActivity activity;
    /**
     * Selected languages in tap order; getSelect and the listener both receive this same list
     * object.
     */
    private List<LanguageInfo> select = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_lang,container);
        setCancelable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView =  (ListView) view.findViewById(R.id.list);
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        adapter = new TopicLangAdapter(langs,activity,this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_confirm:
                if (langListener != null) {
                    langListener.selectLang(select);
                }
                break;
            default:
                break;
        }
        // The dialog closes whichever view was clicked; the isResumed check keeps dismiss off a
        // fragment whose state may already be saved.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    public List<LanguageInfo> getLangs() {
        return langs;
    }

    public void setLangs(List<LanguageInfo> langs) {
        this.langs = langs;
    }

    public TopicLangListener getLangListener() {
        return langListener;
    }

    public void setLangListener(TopicLangListener langListener) {
        this.langListener = langListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes langs directly, so the adapter's rows must follow langs order. Toggling
        // relies on LanguageInfo equality: tapping the same row twice adds the item, then removes
        // it.
        LanguageInfo languageInfo = langs.get(position);
        if(select.contains(languageInfo)){
            select.remove(languageInfo);
        }else{
            select.add(languageInfo);
        }

        // Redraws all rows after the toggle.
        adapter.notifyDataSetChanged();

    }

    /**
     * Receives the selection when confirm is pressed.
     */
    public interface  TopicLangListener {
        void selectLang(List<LanguageInfo> langs);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public List<LanguageInfo> getSelect() {
        return select;
    }
}
