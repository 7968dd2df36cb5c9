/*
 * Base class for fragments that have a toolbar. Subclasses must assign mView in onCreateView.
 * After that, setToolbarTitle writes the title and onViewCreated hooks the menu button up to
 * toggle the host activity's drawer.
 */
package com.evvadex.insplay.ui.fragments.abs_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.ui.activities.abs_activities.AbsDrawerActivity;

public class AbsToolbarFragment extends Fragment {

    protected View mView;

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads mView rather than the view argument, so a subclass that left mView null would
        // throw a NullPointerException here.
        mView.findViewById(R.id.menu_view).setOnClickListener(new ToolbarClickListener());
    }

    public void setToolbarTitle(String title){
        TextView textView = mView.findViewById(R.id.textView_title);
        textView.setText(title);
    }

    public class ToolbarClickListener implements View.OnClickListener{

        @Override public void onClick(View view) {

            switch (view.getId()){
                // Assumes the host activity is an AbsDrawerActivity; any other host makes this
                // cast throw.
                case R.id.menu_view:
                    ((AbsDrawerActivity)getActivity()).switchDrawer();
                    break;
            }
        }
    }
}
