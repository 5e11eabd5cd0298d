/*
 * Backs the country-of-residence list. ArrayAdapter holds the countries and filters them by name,
 * and getView shows each country's name and its getC value. As a SectionIndexer, it takes each
 * name's uppercased first letter as its section. Sections appear in the order in which each letter
 * first occurs, and they are rebuilt on every call from the items currently shown, so they follow
 * the active filter.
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
import cc.selsanix.datacenter.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Countries of residence, filterable by name (ArrayAdapter filter) and indexed by their first letter.
 */
public class SelectCountryAdapter extends ArrayAdapter<CountryInfo> implements SectionIndexer {

    public SelectCountryAdapter(BaseActivity context, ArrayList<CountryInfo> countries) {
        super(context, R.layout.country_item, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_item, parent, false);
        }
        CountryInfo country = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(country.getName());
        ((TextView) convertView.findViewById(R.id.code)).setText(country.getC());
        return convertView;
    }

    private String sectionOf(int position) {
        String name = getItem(position).getName();
        // A null or empty name falls under "#", and any other name falls under its uppercased
        // first character, so "france" gives "F".
        return name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            // Only the first occurrence of each letter is kept, so the names Austria, Brazil and
            // Angola give the sections A and B, in that order.
            if (!sections.contains(sectionOf(i))) {
                sections.add(sectionOf(i));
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
            // Returns the first row whose letter matches, which is where the index jumps to.
            if (sectionOf(i).equals(sections[sectionIndex])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        Object[] sections = getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(sectionOf(position))) {
                return i;
            }
        }
        return 0;
    }
}
