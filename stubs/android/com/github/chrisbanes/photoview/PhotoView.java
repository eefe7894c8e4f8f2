/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView), a zoomable ImageView. No registry
 * reachable here serves it, so this is a plain ImageView without pinch zoom, with the constructors
 * that XML inflation uses. The app only loads an image into it and shows it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
