/*
 * Turns a Vector of CategoryItem into list rows, each showing the item's name and a lock icon. The
 * icon shows only when the item's lockStatus is nonzero. The same Vector is handed to ArrayAdapter
 * and kept in items, so count and row content come from one list.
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

public class CategoryAdapter extends ArrayAdapter<CategoryItem>
   {
       public Context context;
       public Vector<CategoryItem> items;
       public CategoryAdapter(Context context, Vector<CategoryItem> items)
       {
           super(context, R.layout.category_text_item21, items);
           this.context = context;
           this.items = items;
       }
       @Override
       public View getView(int position, View convertView, ViewGroup parent)
       {
           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           View rowView = inflater.inflate(R.layout.category_text_item21, parent, false);
           TextView textView = (TextView) rowView.findViewById(R.id.label);
           ImageView viewlocked = (ImageView) rowView.findViewById(R.id.movie_lock);
           textView.setText(items.get(position).name);
           if(0==items.get(position).lockStatus) {
               viewlocked.setVisibility(View.GONE);
           } else{
               viewlocked.setVisibility(View.VISIBLE);
           }
           return rowView;
       }
   }
