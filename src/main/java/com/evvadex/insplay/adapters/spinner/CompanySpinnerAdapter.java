/*
 * Presents a DetailsCompany collection in a spinner, one row per company, showing its title in the
 * item_spinner_count_osago layout. The collection is kept as passed, so the count and the rows
 * follow its current contents. Item ids come from each company's id field.
 */
package com.evvadex.insplay.adapters.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.network.model.DetailsCompany;

import java.util.ArrayList;

public class CompanySpinnerAdapter extends BaseAdapter {

    LayoutInflater mInflater;

    DetailsCompany mCompanies;

    public CompanySpinnerAdapter(Context context, DetailsCompany companies) {
        mInflater = LayoutInflater.from(context);
        mCompanies = companies;
    }

    private ArrayList<String> getAgeList() {
        ArrayList list = new ArrayList();
        list.add("Возраст до 22 лет, стаж до 3 лет");
        list.add("Возраст старше 22 лет, стаж до 3 лет");
        list.add("Возраст до 22 лет, стаж свыше 3 лет");
        list.add("Возраст старше 22 лет, стаж свыше 3 лет");
        return list;
    }

    @Override
    public int getCount() {
        return mCompanies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the company object itself, so callers can read any of its fields, not only the
        // title.
        return mCompanies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A company with id 12 at position 0 reports 12, so the selected id names the company
        // rather than its place in the list.
        return mCompanies.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {//вью который на экране, позиция, парент всей ListView


        // A recycled view is reused as it is, and only its text is replaced.
        if (view == null) {//если не был заполнен - заполни
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mCompanies.get(position).title);

        return view;
    }
}
