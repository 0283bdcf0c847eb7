/*
 * Callback that receives a loaded bitmap and its target view; subclasses must handle the bitmap,
 * while the load-start hook does nothing unless overridden.
 */
package com.yunos.tv.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class BitmapLoadTarget {


    /**
     * targetView is null when ImageLoadManager loads the image without a view.
     */
    public abstract void onResourceReady(Bitmap bitmap, View targetView);

    public void onStartLoad(Drawable placeholder, View targetView) {

    }

}
