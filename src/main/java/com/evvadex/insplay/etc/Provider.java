package com.evvadex.insplay.etc;

import com.squareup.otto.Bus;

/**
 * The one Otto bus of the app. Events are posted on the main thread.
 */
public class Provider {

    private static final Bus BUS = new Bus();

    private Provider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
