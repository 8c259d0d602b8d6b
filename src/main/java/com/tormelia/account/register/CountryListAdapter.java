/*
 * Supplies a GroupListView with countries grouped under letter titles, taken from
 * SMSSDK.getGroupedCountryList. The constructor indexes every country name (element 0 of each
 * entry) in a SearchEngine. filter then rebuilds two parallel lists, letters and countryGroups,
 * where index i of each holds the title and the rows of section i. The count, title and item
 * getters read those lists, and getTitleView and getView build reusable row views whose text they
 * fill from them.
 */
package com.tormelia.account.register;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.tormelia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 包含国家列表的适配器。其中国家按字母分组
 */
public class CountryListAdapter extends GroupListView.GroupAdapter {
    /**
     * Section titles, kept parallel to countryGroups; both lists are replaced on every filter
     * call.
     */
    private ArrayList<String> letters;
    private ArrayList<ArrayList<String[]>> countryGroups;
    private SearchEngine dataHelper;

    /**
     * letter --> contries 的映射
     */
    private HashMap<Character, ArrayList<String[]>> groupedCountries;

    @Override
    public Object getItem(int section, int row) {
        // The item is the country's String[] entry, or null when no groups exist.
        return getCountry(section, row);
    }

    public CountryListAdapter(GroupListView page) {
        super(page);
        groupedCountries = SMSSDK.getGroupedCountryList();
        loadCountries();
        // Populates letters and countryGroups before the list asks for counts; until then they are
        // null, which getGroupCount and getCount treat as zero.
        filter(null);
    }

    private void loadCountries() {
        dataHelper = new SearchEngine();
        ArrayList<String> countryList = new ArrayList<String>();
        // Only element 0, the display name, is indexed; filter later matches these names back to
        // their full entries.
        for (Map.Entry<Character, ArrayList<String[]>> el : groupedCountries.entrySet()) {
            ArrayList<String[]> countries = el.getValue();
            for (String[] country : countries) {
                countryList.add(country[0]);
            }
        }
        dataHelper.setIndex(countryList);
    }

    public void filter(String keywords) {
        boolean hasKeywords;
        // When match returns null or an empty list, hasKeywords becomes true and every country
        // passes the check below; otherwise only names in the result survive. A search with no
        // hits therefore shows the full list, while a result of just one name leaves a single
        // group holding that country.
        ArrayList<String> countryList = dataHelper.match(keywords);
        if (countryList == null || countryList.size() <= 0) {
            hasKeywords = true;
            countryList = new ArrayList<String>();
        } else {
            hasKeywords = false;
        }

        // Used as a set of matched names for constant-time containsKey lookups; duplicate names
        // collapse into one key.
        HashMap<String, String> countryMap = new HashMap<String, String>();
        for (String country : countryList) {
            countryMap.put(country, country);
        }

        letters = new ArrayList<String>();
        countryGroups = new ArrayList<ArrayList<String[]>>();
        // Groups keep the iteration order of groupedCountries; a letter with no remaining country
        // is dropped, so section indexes shift after filtering.
        for (Map.Entry<Character, ArrayList<String[]>> el : groupedCountries.entrySet()) {
            ArrayList<String[]> countries = el.getValue();
            ArrayList<String[]> newCountries = new ArrayList<String[]>();
            for (String[] country : countries) {
                if (hasKeywords || countryMap.containsKey(country[0])) {
                    newCountries.add(country);
                }
            }

            if (newCountries.size() > 0) {
                letters.add(String.valueOf(el.getKey()));
                countryGroups.add(newCountries);
            }
        }
    }

    /**
     * 分组的组数
     *
     * @return 有国家存在的组数
     */
    @Override
    public int getGroupCount() {
        return letters == null ? 0 : letters.size();
    }

    /**
     * 指定组里面国家的数量
     *
     * @param section 组索引值
     * @return 指定组的国家数
     */
    @Override
    public int getCount(int section) {
        if (countryGroups == null) {
            return 0;
        }

        // section must be within range; get throws for an index beyond countryGroups.
        ArrayList<String[]> countries = countryGroups.get(section);
        return countries == null ? 0 : countries.size();
    }

    @Override
    public String getGroupTitle(int section) {
        String letter = null;
        // With no letters, null is returned for any section; otherwise an out-of-range section
        // throws from get.
        if (letters.size() != 0) {
            letter = letters.get(section).toString();
        }

        return letter;
    }

    public String[] getCountry(int section, int row) {
        String[] country = null;
        // With no groups at all, null is returned without touching the indexes.
        if (countryGroups.size() != 0) {
            try{
                country = countryGroups.get(section).get(row);
            }catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return country;
    }

    @Override
    public View getTitleView(int section, View convertView, ViewGroup parent) {
        // A new title view is a vertical LinearLayout with the title TextView as child 0 and a
        // divider below it; getTitleView and setTitle both rely on the text being child 0.
        if (convertView == null) {
            LinearLayout ll = new LinearLayout(parent.getContext());
            convertView = ll;
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(0xffffffff);

            TextView tv = new TextView(parent.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tv.setTextColor(parent.getContext().getResources().getColor(R.color.tv_content));
            int padding = com.mob.tools.utils.R.dipToPx(parent.getContext(), 6);
            tv.setPadding(0, padding, 0, padding);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.addView(tv);

            View v = new View(parent.getContext());
            v.setBackgroundColor(parent.getContext().getResources().getColor(R.color.divider_line));
            // The divider height is 1 in pixels, not dip.
            ll.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        String title = getGroupTitle(section);
        TextView tv = (TextView) ((LinearLayout) convertView).getChildAt(0);
        tv.setText(title);

        return convertView;
    }

    @Override
    public void setTitle(View sectionView, String sectionTitle) {
        // sectionView must be one built by getTitleView, since it is cast to LinearLayout and its
        // first child to TextView.
        TextView tv = (TextView) ((LinearLayout) sectionView).getChildAt(0);
        tv.setText(sectionTitle);
    }

    @Override
    public View getView(int section, int row, View convertView, ViewGroup parent) {
        // A row view is a LinearLayout whose only child is the name TextView; reused views keep
        // that layout, so only the text is updated below.
        if (convertView == null) {
            LinearLayout ll = new LinearLayout(parent.getContext());
            convertView = ll;
            ll.setBackgroundColor(0xffffffff);

            TextView tv = new TextView(parent.getContext());
            tv.setTextColor(parent.getContext().getResources().getColor(R.color.tv_content));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = com.mob.tools.utils.R.dipToPx(parent.getContext(), 16);
            tv.setPadding(0, padding, 0, padding);
            ll.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        String[] country = getCountry(section, row);
        // When getCountry returns null, a reused view keeps its previous text.
        if (country != null) {
            TextView tv = (TextView) ((LinearLayout) convertView).getChildAt(0);
            tv.setText(country[0]);
        }
        return convertView;
    }

}
