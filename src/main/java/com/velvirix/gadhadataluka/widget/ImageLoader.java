package com.velvirix.gadhadataluka.widget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for image loading; hands on to Glide, so with(context).load(url) returns Glide's
 * request builder (placeholder, error, diskCacheStrategy, into).
 */
public class ImageLoader {

    private ImageLoader() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
