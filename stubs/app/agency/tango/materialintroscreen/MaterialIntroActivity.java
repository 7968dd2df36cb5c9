package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialIntroScreen's MaterialIntroActivity (the library is not served), written
 * from IntroActivity's calls. Its layout is built in code: a container that shows the added slides
 * one after another and a next button under it. Passing the last slide calls onFinish().
 */
public class MaterialIntroActivity extends AppCompatActivity {

    private final List<SlideFragment> mSlides = new ArrayList<>();
    private int mPosition;
    private FrameLayout mContainer;
    private Button mNextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mContainer = new FrameLayout(this);
        mContainer.setId(View.generateViewId());
        root.addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mNextButton = new Button(this);
        mNextButton.setOnClickListener(v -> nextSlide());
        root.addView(mNextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Adds a slide after the others. The first one added is shown at once.
     */
    public void addSlide(SlideFragment slideFragment) {
        mSlides.add(slideFragment);
        if (mSlides.size() == 1) {
            showSlide(0);
        } else {
            updateButton();
        }
    }

    /**
     * Called once the user passes the last slide.
     */
    public void onFinish() {
    }

    private void nextSlide() {
        if (mPosition + 1 < mSlides.size()) {
            showSlide(mPosition + 1);
        } else {
            onFinish();
        }
    }

    private void showSlide(int position) {
        mPosition = position;
        SlideFragment slide = mSlides.get(position);
        getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), slide).commit();
        mContainer.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        mNextButton.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
        updateButton();
    }

    private void updateButton() {
        mNextButton.setText(mPosition + 1 < mSlides.size() ? "Next" : "Done");
    }
}
