/*
 * Stand-in for Glide (not served here with its AndroidX dependencies): Glide.with(context) gives
 * the RequestManager that loads images.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
