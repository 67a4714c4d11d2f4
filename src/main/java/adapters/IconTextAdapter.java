/*
 * Adapts a list of KeyValueItem entries into rows that each show an icon and a text label, for use
 * in both a list and its drop-down. Each row is inflated from the layout id given to the
 * constructor. The icon is the drawable resource id returned by the item's getPosition(), and the
 * label is its getValue(). Rows after the first get extra padding around the icon.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.KeyValueItem;

import com.evdedor.timetracker.R;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter<KeyValueItem> {
    ArrayList<KeyValueItem> items;
    LayoutInflater inflater;
    int layoutResId;

    /**
     * The ArrayAdapter base gets textViewResourceId, but rows are inflated from layoutId; the same
     * entries list backs both the base class and the items field.
     */
    public IconTextAdapter(Activity mainActivity, int layoutId, int textViewResourceId, ArrayList<KeyValueItem> entries) {
        super(mainActivity, textViewResourceId, entries);
        this.items = entries;
        inflater = (LayoutInflater) mainActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = layoutId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse getView, so the open list looks the same as the rows.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is never reused.
        View view = inflater.inflate(layoutResId, parent, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(items.get(pos).getPosition());
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(items.get(pos).getValue());

        // Only the first row (pos 0) keeps the layout's own icon padding; every later row gets 20
        // px left and right and 10 px top and bottom.
        if(pos > 0) {
            imageView.setPadding(20,10,20,10);
        }
        return view;
    }
}
