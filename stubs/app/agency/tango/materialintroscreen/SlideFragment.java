package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for MaterialIntroScreen's SlideFragment, made by SlideFragmentBuilder: one slide that
 * shows its text in the middle. The activity paints the slide and button colours it holds.
 */
public class SlideFragment extends Fragment {

    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String TEXT = "text";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(24);
        textView.setTextColor(Color.WHITE);
        textView.setText(getArguments().getString(TEXT));
        return textView;
    }

    @ColorRes
    public int backgroundColor() {
        return getArguments().getInt(BACKGROUND_COLOR);
    }

    @ColorRes
    public int buttonsColor() {
        return getArguments().getInt(BUTTONS_COLOR);
    }
}
