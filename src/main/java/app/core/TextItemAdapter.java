/*
 * Turns a Vector of strings into list rows, each showing one string in the label view of
 * category_text_item24. The same Vector backs ArrayAdapter's count and this class's row text.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

public class TextItemAdapter extends ArrayAdapter<String>
{
	public Context context;
	public Vector<String> items;
	public TextItemAdapter(Context context, Vector<String> items)
	{
		super(context, R.layout.category_text_item24, items);
		this.context = context;
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused, so each scroll
		// creates new views.
		View rowView = inflater.inflate(R.layout.category_text_item24, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		textView.setText(items.get(position));
		return rowView;
	}
}
