/*
 * Backs the phone-country-code picker with two row kinds. Rows whose type is "group" are letter
 * headers, and the other rows show the country name with a "+"-prefixed dialing code. ArrayAdapter
 * handles the name filter. The SectionIndexer methods use each row's group name, listed in the
 * order in which each name first occurs and rebuilt on every call from the rows currently shown.
 */
package cc.selsanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.CountryPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone country codes grouped by letter: rows of type "group" are the letter headers, the others show
 * the country and its dialing code. Filterable by name (ArrayAdapter filter), indexed by group.
 */
public class SelectPhoneAdapter extends ArrayAdapter<CountryPhone> implements SectionIndexer {

    public SelectPhoneAdapter(BaseActivity context, ArrayList<CountryPhone> countries) {
        super(context, R.layout.country_item, countries);
    }

    @Override
    public int getViewTypeCount() {
        // There are two row layouts, and the list view recycles views only within one type, so
        // getView can reuse convertView without checking which layout it holds.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type of exactly "group" makes a header (type 1), and any other or null type makes
        // a country row (type 0).
        return "group".equals(getItem(position).getType()) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be tapped or selected.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryPhone country = getItem(position);
        boolean group = getItemViewType(position) == 1;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(group ? R.layout.country_group_item : R.layout.country_item, parent, false);
        }
        if (group) {
            ((TextView) convertView.findViewById(R.id.name)).setText(country.getGroupName());
        } else {
            ((TextView) convertView.findViewById(R.id.name)).setText(country.getName());
            ((TextView) convertView.findViewById(R.id.code)).setText("+" + country.getCode());
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            // Keeps one section per distinct group name, in order of first appearance.
            if (!sections.contains(getItem(i).getGroupName())) {
                sections.add(getItem(i).getGroupName());
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        // An out-of-range section index maps to the top row instead of throwing.
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return 0;
        }
        for (int i = 0; i < getCount(); i++) {
            // Returns the first row of the group, which is its header when the header comes before
            // its countries.
            if (sections[sectionIndex].equals(getItem(i).getGroupName())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        Object[] sections = getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(getItem(position).getGroupName())) {
                return i;
            }
        }
        return 0;
    }
}
