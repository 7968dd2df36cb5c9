/*
 * Contract for a photo slot: fill status, progress, error, item count and shown photo.
 */
package com.evvadex.insplay.ui.views;

import com.evvadex.insplay.network.model.OrderOsago;

public interface PhotoView {
    boolean isFill();

    void setError();

    void setItemCount(int count);

    void setPhoto(OrderOsago.Photo photo);

    void setProgress();
}
