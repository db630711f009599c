/*
 * Turns a Vector of category names into list rows with a lock icon. Whether the icon shows comes
 * from the shared LockedCategories.locks map, keyed by the name itself. A new row is inflated on
 * every call and convertView is ignored.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

public class LockedTextAdapter extends ArrayAdapter<String>
{
    public Context context;
    public Vector<String> items;
    public LockedTextAdapter(Context context, Vector<String> items)
    {
        super(context, R.layout.text_item33, items);
        this.context = context;
        this.items = items;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item33, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView viewlocked = (ImageView) rowView.findViewById(R.id.movie_lock);
        textView.setText(items.get(position));
        try
        {
            // The name is the lookup key. For example, if locks maps "Sports" to 1 the icon shows,
            // if it maps "Sports" to 0 the icon is hidden, and a name missing from the map is
            // treated as unlocked.
            if(null!=LockedCategories.locks.get(items.get(position)))
            {
                if(0==LockedCategories.locks.get(items.get(position)).intValue())
                {
                    viewlocked.setVisibility(View.GONE);
                }
                else
                {
                    viewlocked.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                viewlocked.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rowView;
    }
}
