/*
 * Glide target that paints HomeActivity's main layout. A loaded image becomes the background,
 * while the start of a load and a failed load both fall back to the settings background colour.
 * When the load is cleared nothing happens, so whatever background was set last stays in place.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import androidx.core.content.ContextCompat;

public class HomeBackgroundTarget extends CustomTarget
{
    /**
     * Gives access to the activity whose mainLayout is repainted by each callback.
     */
    public final HomeActivity.HomeBackgroundHolder holder;
    public HomeBackgroundTarget(final HomeActivity.HomeBackgroundHolder holder)
    {
        this.holder = holder;
    }
    @Override
    public void onResourceReady(Object resource, Transition transition)
    {
        // The target is raw-typed, so this cast assumes the request was built to decode a
        // Drawable. Any other resource type throws ClassCastException here.
        final Drawable drawable=(Drawable)resource;
        holder.homeActivity.mainLayout.setBackground(drawable);
    }

    /**
     * This and onLoadStarted ignore the drawable passed in and use colorSettingBackground instead.
     */
    @Override
    public void onLoadFailed(Drawable drawable)
    {
        holder.homeActivity.mainLayout.setBackgroundColor(ContextCompat.getColor(holder.homeActivity,R.color.colorSettingBackground));
    }

    @Override
    public void onLoadStarted(final Drawable drawable)
    {
        holder.homeActivity.mainLayout.setBackgroundColor(ContextCompat.getColor(holder.homeActivity,R.color.colorSettingBackground));
    }

    /**
     * Left empty, so clearing the request does not reset mainLayout.
     */
    @Override
    public void onLoadCleared(Drawable drawable)
    {

    }
}
