/*
 * Stand-in for Glide's RequestBuilder: loads a drawable resource at once, or an http URL on a
 * worker thread, and hands the image (or the error drawable) to an ImageView or a CustomTarget on
 * the main thread. There is no cache, so the cache options are taken and change nothing.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.InputStream;
import java.net.URL;

public class RequestBuilder<T> {

    private final Context context;
    private final Object model;
    private int placeholderId;
    private int errorId;
    private int width;
    private int height;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<T> placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<T> error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestBuilder<T> skipMemoryCache(boolean skip) {
        return this;
    }

    public RequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder<T> dontAnimate() {
        return this;
    }

    public RequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Unlike Glide, this does not cancel an earlier request into the same view, so a slower
     * earlier load can overwrite a later one, and it returns the view instead of a ViewTarget.
     */
    public ImageView into(final ImageView view) {
        into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                view.setImageDrawable(placeholder);
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                view.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                view.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        return view;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <Y extends CustomTarget> Y into(final Y target) {
        target.onLoadStarted(placeholderId == 0 ? null : context.getDrawable(placeholderId));
        final Handler main = new Handler(Looper.getMainLooper());
        if (model instanceof Integer) {
            deliver(target, context.getDrawable((Integer) model));
            return target;
        }
        new Thread(() -> {
            Drawable drawable = null;
            try (InputStream in = new URL((String) model).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Stretches the bitmap to exactly width by height, whereas Glide keeps the aspect
                // ratio when it applies an override size.
                if (bitmap != null && width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            } catch (Exception e) {
                drawable = null;
            }
            final Drawable result = drawable;
            main.post(() -> deliver(target, result));
        }, "Glide").start();
        return target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomTarget target, Drawable drawable) {
        if (drawable != null) {
            target.onResourceReady(drawable, null);
        } else {
            target.onLoadFailed(errorId == 0 ? null : context.getDrawable(errorId));
        }
    }
}
