/*
 * Shows list items in the stock array-adapter rows, tinting each row's background with the colour
 * at the same index in three parallel red, green and blue arrays.
 */
package com.welmerix.Bowler;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ColorArrayAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList items;
    private int red[] = new int[10];
    private int green[] = new int[10];
    private int blue[] = new int[10];

    public ColorArrayAdapter(Context context, int textViewResourceId,
                             ArrayList items, int[] red, int[] green, int[] blue) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        // The constructor arrays replace the 10-element defaults, so their length decides how many
        // rows can be coloured.
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        // Each array needs at least as many entries as there are items, or this index throws.
        // Components go through Color.rgb, which expects 0–255.
        rowView.setBackgroundColor(Color.rgb(red[position], green[position], blue[position]));
        return rowView;
    }
}
