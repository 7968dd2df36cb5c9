/*
 * Collects colours and text in one Bundle, which build() sets as a new SlideFragment's arguments.
 */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.annotation.ColorRes;

/**
 * Stand-in for MaterialIntroScreen's SlideFragmentBuilder, written from IntroActivity's calls:
 * it sets a slide's background colour, buttons colour and text.
 */
public class SlideFragmentBuilder {

    private final Bundle mArguments = new Bundle();

    public SlideFragmentBuilder backgroundColor(@ColorRes int backgroundColor) {
        mArguments.putInt(SlideFragment.BACKGROUND_COLOR, backgroundColor);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(@ColorRes int buttonsColor) {
        mArguments.putInt(SlideFragment.BUTTONS_COLOR, buttonsColor);
        return this;
    }

    public SlideFragmentBuilder text(String text) {
        mArguments.putString(SlideFragment.TEXT, text);
        return this;
    }

    public SlideFragment build() {
        SlideFragment slideFragment = new SlideFragment();
        slideFragment.setArguments(mArguments);
        return slideFragment;
    }
}
