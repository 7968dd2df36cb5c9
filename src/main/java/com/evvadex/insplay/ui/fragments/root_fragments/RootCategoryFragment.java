/*
 * Lists insurance products and routes each row: most start a screen directly, one shows a toast,
 * and the OSAGO row opens a dialog built by createDialog. The dialog's text and its two buttons
 * depend on an integer type chosen from the clicked row's id. mDialog keeps the open dialog, so a
 * new dialog or a button press can cancel it.
 */
package com.evvadex.insplay.ui.fragments.root_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.Utils;
import com.evvadex.insplay.ui.activities.ChooseCascoActivity;
import com.evvadex.insplay.ui.activities.ChooseLatActivity;
import com.evvadex.insplay.ui.activities.DetailActivity;
import com.evvadex.insplay.ui.activities.count_activities.CountOsagoActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditKbmActivity;
import com.evvadex.insplay.ui.activities.type_activities.edit_activities.EditToActivity;
import com.evvadex.insplay.ui.fragments.abs_fragments.AbsToolbarFragment;

public class RootCategoryFragment extends AbsToolbarFragment implements View.OnClickListener{

    /**
     * The currently shown product dialog, or null before the first one is built.
     */
    AlertDialog mDialog;

    /**
     * Does nothing when no dialog has been built yet.
     */
    private void cancelDialog(){
        if(mDialog != null){
            mDialog.cancel();
        }
    }
    /**
     * Builds the product dialog for a row id; any earlier dialog is cancelled first so only one is
     * shown.
     */
    private void createDialog(int viewId) {

        cancelDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.a_dialog_osago, null);

        TextView firstTextView = v.findViewById(R.id.textView_first);
        TextView secondTextView = v.findViewById(R.id.textView_second);

        TextView title = v.findViewById(R.id.textView_dialog_title);
        TextView content = v.findViewById(R.id.textView_dialog_content);

        View frame1 = v.findViewById(R.id.frame_first);
        View frame2 = v.findViewById(R.id.frame_second);

        String titleText = "";
        String contentText = "";

        // 1 - OSAGO, 2 - diagnostic card, 3 - CASCO, -1 - unknown
        final int type;

        // type is final so the button lambdas below can capture it; each branch assigns it exactly
        // once.
        switch (viewId){
            case R.id.click_osago:
                firstTextView.setText("ОФОРМИТЬ");
                secondTextView.setText("СЕГМЕНТ");
                contentText = getContext().getResources().getString(R.string.osago_description);
                type = 1;
                titleText = "ОСАГО";
                break;
            case R.id.click_dk:
                firstTextView.setText("КУПИТЬ");
                secondTextView.setVisibility(View.GONE);
                contentText = getContext().getResources().getString(R.string.to_description);
                type = 2;
                titleText = "Диагностическая карта";
                break;
            case R.id.click_casco:
                firstTextView.setText("ОФОРМИТЬ");
                secondTextView.setVisibility(View.GONE);
                contentText = getContext().getResources().getString(R.string.casko_description);
                type = 3;
                titleText = "КАСКО";
                break;

            default:
                // An unlisted id leaves the title and text empty and gives both buttons nothing to
                // launch, though they still close the dialog.
                type = -1;
                break;
        }

        title.setText(titleText);
        content.setText(contentText);

        // The first button picks its target from type: 1 goes to CountOsagoActivity, 2 to
        // EditToActivity with "empty" set to true, and 3 to ChooseCascoActivity. Afterwards the
        // dialog is cancelled whatever type was.
        frame1.setOnClickListener(vv -> {

            switch (type){
                case 1:
                    getContext().startActivity(new Intent(getContext(), CountOsagoActivity.class));
                    break;
                case 2:
                    Intent intent = new Intent(getContext(), EditToActivity.class);
                    intent.putExtra("empty", true);

                    getContext().startActivity(intent);
                    break;
                case 3:
                    getContext().startActivity(new Intent(getContext(), ChooseCascoActivity.class));
                    break;
            }

            cancelDialog();
        });

        // The second button acts only for type 1, opening DetailActivity with product_id set to
        // type, which for the OSAGO row is 1.
        frame2.setOnClickListener(vv -> {

            switch (type){
                case 1:
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("product_id", type);

                    getContext().startActivity(intent);
                    break;

            }

            cancelDialog();
        });

        builder.setView(v);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Must run after mView is inflated; all six product rows share this fragment's onClick.
     */
    private void initViews() {
        mView.findViewById(R.id.click_casco).setOnClickListener(this);
        mView.findViewById(R.id.click_osago).setOnClickListener(this);
        mView.findViewById(R.id.click_lat).setOnClickListener(this);
        mView.findViewById(R.id.click_vzr).setOnClickListener(this);
        mView.findViewById(R.id.click_realty).setOnClickListener(this);
        mView.findViewById(R.id.click_dk).setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_osago:
                // For example, tapping the OSAGO row passes R.id.click_osago, so createDialog sets
                // type to 1 and shows the OSAGO title with both buttons.
                createDialog(view.getId());
                break;
            case R.id.click_lat:
                getContext().startActivity(new Intent(getContext(), ChooseLatActivity.class));
                break;
            case R.id.click_vzr:
                // This row only shows a toast and opens nothing.
                Utils.toast(getContext(), "Появится в ближайшее время");
                break;
            case R.id.click_casco:
                getContext().startActivity(new Intent(getContext(), ChooseCascoActivity.class));
                break;
            case R.id.click_realty:

                // The realty row opens EditKbmActivity with "empty" set to true, the same flag the
                // diagnostic-card row passes to EditToActivity.
                Intent intent = new Intent(getContext(), EditKbmActivity.class);
                intent.putExtra("empty", true);

                getContext().startActivity(intent);
                break;
            case R.id.click_dk:

                Intent dkIntent = new Intent(getContext(), EditToActivity.class);
                dkIntent.putExtra("empty", true);

                getContext().startActivity(dkIntent);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before setToolbarTitle and initViews, which both read mView.
        mView = inflater.inflate(R.layout.a_fragment_root_category, null);

        setToolbarTitle("Продукты");
        initViews();

        return mView;
    }
}
