package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.example.max.insplay.R;

/**
 * Stand-in for the MaskedEditText library (not served), written from MaskEditText and the layouts
 * that use it. The layout gives the mask with app:mask, where '#' stands for one typed character
 * and every other character is put in as is. Whatever is typed or set is shown through the mask,
 * e.g. "100" with "#.##" shows "1.00"; getRawText() returns the typed characters only.
 */
public class MaskedEditText extends AppCompatEditText implements TextWatcher {

    private static final char CHAR_REPRESENTATION = '#';

    private String mMask;
    private String mRawText = "";
    private boolean mFormatting;
    private boolean mDeletedMaskOnly;
    private int mDeleteStart;

    public MaskedEditText(Context context) {
        super(context);
        init(null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mMask = array.getString(R.styleable.MaskedEditText_mask);
        array.recycle();
        if (mMask != null) {
            addTextChangedListener(this);
            afterTextChanged(getText());
        }
    }

    /**
     * The typed characters without the mask's own ones.
     */
    public String getRawText() {
        return mMask == null ? getText().toString() : mRawText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A backspace that only hits mask characters also takes the typed character before them.
        mDeletedMaskOnly = !mFormatting && count > 0 && after == 0;
        for (int i = start; i < start + count && mDeletedMaskOnly; i++) {
            mDeletedMaskOnly = i < mMask.length() && mMask.charAt(i) != CHAR_REPRESENTATION;
        }
        mDeleteStart = start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) return;
        StringBuilder raw = new StringBuilder(unmask(s.toString()));
        if (mDeletedMaskOnly) {
            int before = slotsBefore(mDeleteStart);
            if (before > 0 && before <= raw.length()) raw.deleteCharAt(before - 1);
            mDeletedMaskOnly = false;
        }
        if (raw.length() > slotsBefore(mMask.length())) raw.setLength(slotsBefore(mMask.length()));
        mRawText = raw.toString();
        String masked = mask(mRawText);
        if (!masked.equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), masked);
            mFormatting = false;
        }
        setSelection(s.length());
    }

    /**
     * Takes the typed characters out of a text: mask characters in their place and stray ones are
     * dropped.
     */
    private String unmask(String text) {
        StringBuilder raw = new StringBuilder();
        int m = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (m < mMask.length() && mMask.charAt(m) != CHAR_REPRESENTATION && mMask.charAt(m) == c) {
                m++;
                continue;
            }
            while (m < mMask.length() && mMask.charAt(m) != CHAR_REPRESENTATION) m++;
            if (mMask.indexOf(c) >= 0 && !Character.isLetterOrDigit(c)) continue;
            raw.append(c);
            m++;
        }
        return raw.toString();
    }

    /**
     * Puts typed characters into the mask, up to the last one typed.
     */
    private String mask(String raw) {
        StringBuilder text = new StringBuilder();
        int r = 0;
        for (int i = 0; i < mMask.length() && r < raw.length(); i++) {
            char m = mMask.charAt(i);
            text.append(m == CHAR_REPRESENTATION ? raw.charAt(r++) : m);
        }
        return text.toString();
    }

    private int slotsBefore(int position) {
        int slots = 0;
        for (int i = 0; i < position && i < mMask.length(); i++) {
            if (mMask.charAt(i) == CHAR_REPRESENTATION) slots++;
        }
        return slots;
    }
}
