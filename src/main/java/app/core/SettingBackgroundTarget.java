package app.core;

import android.graphics.drawable.Drawable;

import b.c.a.s.j.c_2;
import b.c.a.s.k.b_2;

import com.zara.play1.R;

import androidx.core.content.ContextCompat;

/**
 * Sets the background of holder.activity.topLayout.
 */
public class SettingBackgroundTarget extends c_2
{
    public final SettingBackgroundHolder holder;
    public SettingBackgroundTarget(final SettingBackgroundHolder holder)
    {
        this.holder = holder;
    }
    /**
     * The resource must be a Drawable, or the cast throws.
     */
    @Override
    public void a(Object resource, b_2 transition)
    {
        final Drawable drawable=(Drawable)resource;
        holder.activity.topLayout.setBackground(drawable);
    }

    /**
     * This and b ignore the drawable passed in and use colorSettingBackground instead.
     */
    @Override
    public void a(Drawable drawable)
    {
        holder.activity.topLayout.setBackgroundColor(ContextCompat.getColor(holder.activity,R.color.colorSettingBackground));
    }

    @Override
    public void b(final Drawable drawable)
    {
        holder.activity.topLayout.setBackgroundColor(ContextCompat.getColor(holder.activity,R.color.colorSettingBackground));
    }

    /**
     * Does nothing; the current background stays.
     */
    @Override
    public void c(Drawable drawable)
    {

    }
}
