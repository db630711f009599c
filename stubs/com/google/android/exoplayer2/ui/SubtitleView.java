/*
 * Stand-in for ExoPlayer's SubtitleView; it decodes nothing, so it has no cues to draw. It keeps
 * the caption style it is given.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import b.d.a.a.f1.a;

public class SubtitleView extends View {
    private a style;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(a style) {
        this.style = style;
    }
}
