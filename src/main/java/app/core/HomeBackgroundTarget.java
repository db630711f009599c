package app.core;

import android.graphics.drawable.Drawable;

import b.c.a.s.j.c_2;
import b.c.a.s.k.b_2;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import androidx.core.content.ContextCompat;

/**
 * Sets the background of holder.homeActivity.mainLayout.
 */
public class HomeBackgroundTarget extends c_2
{
    public final HomeActivity.HomeBackgroundHolder holder;
    public HomeBackgroundTarget(final HomeActivity.HomeBackgroundHolder holder)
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
        holder.homeActivity.mainLayout.setBackground(drawable);
    }

    /**
     * This and b ignore the drawable passed in and use colorSettingBackground instead.
     */
    @Override
    public void a(Drawable drawable)
    {
        holder.homeActivity.mainLayout.setBackgroundColor(ContextCompat.getColor(holder.homeActivity,R.color.colorSettingBackground));
    }

    @Override
    public void b(final Drawable drawable)
    {
        holder.homeActivity.mainLayout.setBackgroundColor(ContextCompat.getColor(holder.homeActivity,R.color.colorSettingBackground));
    }

    /**
     * Does nothing; the current background stays.
     */
    @Override
    public void c(Drawable drawable)
    {

    }
}
