/*
 * Lists languages by full name and reports the tapped LanguageInfo. setLangs must come before the
 * view is built, because onViewCreated copies the names once into a simple ArrayAdapter. A tap
 * closes the dialog and reports; the confirm button only closes it.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of languages; tapping one reports it and closes the list.
 */
public class SelectSparringLangDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private List<LanguageInfo> langs = new ArrayList<>();
    private SelectLangListener selectLangListener;

    public void setLangs(List<LanguageInfo> langs) {
        this.langs = langs;
    }

    public void setSelectLangListener(SelectLangListener selectLangListener) {
        this.selectLangListener = selectLangListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_lang, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        // The names are added in the same order as langs, so a list position maps straight back to
        // the matching LanguageInfo in onItemClick.
        for (LanguageInfo lang : langs) names.add(lang.getFull_name());
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        view.findViewById(R.id.text_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports nothing; a language is chosen only by tapping its row.
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is closed before the listener runs, so the listener can open another screen
        // or dialog.
        dismiss();
        if (selectLangListener != null) selectLangListener.OnSelectLang(langs.get(position));
    }

    public interface SelectLangListener {
        void OnSelectLang(LanguageInfo lang);
    }
}
