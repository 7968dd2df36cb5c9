/*
 * A photo slot for editing an order's photos. It inflates a_photo_view, loads a preview with
 * Picasso and keeps a shared "current/total" label in step: a successful load adds one and
 * removing a photo subtracts one. Tapping an empty slot posts AddPhotoEvent on the Provider bus,
 * tapping a filled slot opens the full-size photo, and the close button clears the slot and posts
 * RemovePhotoEvent. Callers drive a load through the PhotoView methods: setProgress, then
 * setPhoto, or setError on failure.
 */
package com.evvadex.insplay.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.max.insplay.R;
import com.evvadex.insplay.etc.Provider;
import com.evvadex.insplay.events.AddPhotoEvent;
import com.evvadex.insplay.events.RemovePhotoEvent;
import com.evvadex.insplay.network.model.OrderOsago;
import com.evvadex.insplay.ui.activities.FullSizePhotoActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PhotoViewEdit extends FrameLayout implements View.OnClickListener, PhotoView {

    private View mContentView;

    private ImageView mImage;
    private ProgressBar mProgress;
    private ImageView mClose;

    private TextView mDescription;

    /**
     * Becomes true only in a successful load callback and false when the photo is cleared; onClick
     * uses it to choose between adding and viewing.
     */
    private boolean mFill;

    /**
     * Set together with mFill on success and read by the full-size click and the removal event.
     * Clearing does not reset it.
     */
    private OrderOsago.Photo mCurrentPhoto;

    /**
     * Stays -1 until setItemCount is called; it is passed unchanged in AddPhotoEvent.
     */
    private int mItemCount = -1;

    public PhotoViewEdit(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PhotoViewEdit(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhotoViewEdit(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * State changes only in onSuccess. On error, fill state, the close button and the counter stay
     * as they were, and only the spinner is hidden.
     */
    private void addPhoto(OrderOsago.Photo photo) {
        Picasso.with(getContext())
                .load(photo.preview_url)
                .into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        changeTextCount(true);
                        mClose.setVisibility(VISIBLE);
                        mProgress.setVisibility(INVISIBLE);
                        mCurrentPhoto = photo;
                        mFill = true;
                    }

                    @Override
                    public void onError() {
                        mProgress.setVisibility(INVISIBLE);
                    }
                });
    }

    private void changeTextCount(boolean addOne) {
        // The label is looked up exactly four ancestors up, so the slot must be attached at that
        // depth below a group holding countTextView. The cast to FontTextView is needed for
        // setBold.
        FontTextView textView = (FontTextView) ((ViewGroup) getParent().getParent().getParent().getParent()).findViewById(R.id.countTextView);
        String count = textView.getText().toString();
        // The label must read "N/M" with two integers, or Integer.valueOf throws. Example: "2/5"
        // with addOne becomes "3/5" in the normal color, and "4/5" becomes bold "5/5".
        int currentCount = Integer.valueOf(count.split("/")[0]);
        int totalCount = Integer.valueOf(count.split("/")[1]);

        if (addOne) {
            currentCount++;
        } else {
            currentCount--;
        }

        // At "5/5" the label turns bold and takes the accent color. Below that it keeps the
        // normal count color.
        @ColorRes
        int colorRes = currentCount == totalCount ? R.color.colorAccent1 : R.color.colorCategoryCountText;

        textView.setBold(currentCount == totalCount);
        textView.setTextColor(getResources().getColor(colorRes));
        // No bounds are checked, so the label text alone carries the running count.
        textView.setText(currentCount + "/" + totalCount);
    }

    /**
     * The image is emptied first, then onPhotoCleared updates the button, counter, flag and bus.
     */
    private void clearPhoto() {
        mImage.setImageBitmap(null);
        onPhotoCleared();
    }

    private void init(Context context, AttributeSet attrs) {
        // The content is inflated without a parent, then added with MATCH_PARENT in both
        // directions so it fills this frame.
        mContentView = inflate(getContext(), R.layout.a_photo_view, null);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mImage = (ImageView) mContentView.findViewById(R.id.photoSource);
        mClose = (ImageView) mContentView.findViewById(R.id.photoClose);
        mProgress = (ProgressBar) mContentView.findViewById(R.id.photoProgress);
        // click_frame is found through this view, inside the content that was just added.
        findViewById(R.id.click_frame).setOnClickListener(this);
        mClose.setOnClickListener(this);
        mDescription = (TextView) mContentView.findViewById(R.id.description);

        if (attrs != null) {
            // Only index 0 of the PhotoViewEdit styleable is read, as the description. If it is
            // absent, the layout's own text stays.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoViewEdit);
            String description = a.getString(0);
            if (description != null) {
                mDescription.setText(description);
            }
            a.recycle();
        }
    }

    /**
     * Relies on mCurrentPhoto from an earlier successful load; the close button is made visible
     * only in that load's success callback.
     */
    private void onPhotoCleared() {
        mClose.setVisibility(INVISIBLE);
        changeTextCount(false);
        mFill = false;

        Provider.getInstance().post(new RemovePhotoEvent(mCurrentPhoto.id));
    }

    /**
     * Возврящает статус заполненности поля для фотографии
     *
     * @return true, если поле заполнено, false, если нет
     */
    @Override
    public boolean isFill() {
        return mFill;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_frame:
                if (!mFill) {
                    // The view's tag must be a String holding an integer, or the cast or parse
                    // throws. The slot number and mItemCount go to whoever handles AddPhotoEvent.
                    Provider.getInstance().post(new AddPhotoEvent(Integer.valueOf((String) getTag()), mItemCount));
                } else {
                    Intent intent = new Intent(getContext(), FullSizePhotoActivity.class);
                    // The full-size viewer receives the photo's full-size URL under the extra
                    // "url".
                    intent.putExtra("url", mCurrentPhoto.full_size_url);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.photoClose:
                clearPhoto();
                break;
        }
    }

    /**
     * Показать ошибку при загрузке фотографии
     */
    @Override
    public void setError() {
        // Only the spinner is hidden; fill state and the counter are left as they were.
        mProgress.setVisibility(INVISIBLE);
    }

    /**
     * Записать общее количество всех картинок
     *
     * @param count количество всех картинок
     */
    @Override
    public void setItemCount(int count) {
        // Stored only to be sent along in AddPhotoEvent.
        this.mItemCount = count;
    }

    /**
     * Записать уже загруженную фотографию
     *
     * @param photo фотография
     */
    @Override
    public void setPhoto(OrderOsago.Photo photo) {
        // The slot becomes filled only after Picasso reports success, not when this call returns.
        addPhoto(photo);
    }

    /**
     * Показать прогрес загрузки фотографии
     */
    @Override
    public void setProgress() {
        // Hidden again by either Picasso callback or by setError.
        mProgress.setVisibility(View.VISIBLE);

    }
}
