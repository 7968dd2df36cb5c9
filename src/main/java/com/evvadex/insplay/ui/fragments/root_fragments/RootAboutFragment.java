/*
 * Shows the about screen. It inflates its layout, titles the toolbar, and routes four rows either
 * to a web page or to the partners, rules and software activities.
 */
package com.evvadex.insplay.ui.fragments.root_fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.ui.activities.PartnersActivity;
import com.evvadex.insplay.ui.activities.RulesActivity;
import com.evvadex.insplay.ui.activities.SoftwareActivity;
import com.evvadex.insplay.ui.fragments.abs_fragments.AbsToolbarFragment;

public class RootAboutFragment extends AbsToolbarFragment implements View.OnClickListener{

    /**
     * Must run after mView is assigned; this fragment itself handles each row's click.
     */
    private void initViews() {
        mView.findViewById(R.id.click_licence).setOnClickListener(this);
        mView.findViewById(R.id.click_conditions).setOnClickListener(this);
        mView.findViewById(R.id.click_partners).setOnClickListener(this);
        mView.findViewById(R.id.click_software).setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()){
            case R.id.click_licence:
                // The link opens through an implicit ACTION_VIEW intent. If no installed app can
                // handle it, startActivity throws and a toast is shown instead of a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/privacy-policy")));
                }catch (Exception e){
                    Utils.toast(getContext(), "Ошибка");
                }
                break;
            // The other rows open in-app screens with explicit intents and no extras.
            case R.id.click_partners:
                startActivity(new Intent(getContext(), PartnersActivity.class));
                break;
            case R.id.click_conditions:
                startActivity(new Intent(getContext(), RulesActivity.class));
                break;
            case R.id.click_software:
                startActivity(new Intent(getContext(), SoftwareActivity.class));
                break;
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before setToolbarTitle and initViews, since both look views up through mView.
        mView = inflater.inflate(R.layout.fragment_root_about, null);

        setToolbarTitle("О программе");
        initViews();

        return mView;
    }
}
