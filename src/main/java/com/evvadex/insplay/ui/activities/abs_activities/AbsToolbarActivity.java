/*
 * Adds a toolbar on top of the drawer base. After the drawer setup in super.onCreate, the
 * menu_view button toggles the drawer through switchDrawer, and subclasses can set the toolbar
 * title.
 */
package com.evvadex.insplay.ui.activities.abs_activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.max.insplay.R;

public abstract class AbsToolbarActivity extends AbsDrawerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.menu_view).setOnClickListener(new ToolbarClickListener());
    }

    public void setToolbarTitle(String title) {
        // textView_title is looked up on each call and must be in the current layout.
        TextView textView = (TextView) findViewById(R.id.textView_title);
        textView.setText(title);
    }

    public class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only menu_view has this listener; any other id falls through and does nothing.
            switch (v.getId()) {
                case R.id.menu_view:
                    switchDrawer();
                    break;
            }
        }
    }
}
