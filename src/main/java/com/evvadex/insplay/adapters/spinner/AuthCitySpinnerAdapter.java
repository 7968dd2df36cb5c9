/*
 * Feeds a spinner from a Cities list, showing each city's title. The closed spinner uses the
 * item_spinner_auth_city layout and the open drop-down rows use item_spinner_count_osago. Both
 * layouts fill the same textView_type_name view. Item ids are the cities' own ids, so a selection
 * maps straight to a city.
 */
package com.evvadex.insplay.adapters.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.network.model.Cities;

public class AuthCitySpinnerAdapter extends BaseAdapter {

    private Cities mCities;

    public final static String TYPE_NAME_KEY= "type_name";

    private Context mContext;//контекст приложения

    private LayoutInflater mInflater;

    public AuthCitySpinnerAdapter(Context context, Cities cities){
        mCities = cities;
        mContext = context;

        // The inflater is fetched once here and reused for every row in both views.
        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mCities.size();
    }


    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {//вью который на экране, позиция, парент всей ListView

        if(view==null){//если не был заполнен - заполни
            view = mInflater.inflate(R.layout.item_spinner_count_osago, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mCities.get(position).title);

        return view;
    }

    @Override
    public Object getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the city's id rather than its position; for example, a city with id 57 at
        // position 2 yields 57.
        return mCities.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view==null){//если не был заполнен - заполни
            view = mInflater.inflate(R.layout.item_spinner_auth_city, parent, false);
        }
        ((TextView) view.findViewById(R.id.textView_type_name)).setText(mCities.get(position).title);

        return view;
    }
}
