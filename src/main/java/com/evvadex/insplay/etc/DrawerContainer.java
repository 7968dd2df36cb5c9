package com.evvadex.insplay.etc;

import com.example.max.insplay.R;

/**
 * Holds the id of the selected drawer row across screens. Starts at the category row.
 */
public class DrawerContainer {

    private static DrawerContainer sInstance;

    private int mId = R.id.view_category;

    private DrawerContainer() {
    }

    public static DrawerContainer getInstance() {
        if (sInstance == null) sInstance = new DrawerContainer();
        return sInstance;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
