/*
 * Adapts two parallel arrays, labels and drawable ids, to a GridView: position i shows
 * gridViewString[i] with gridViewImageId[i], and the label also serves as the item.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// One icon and its text a cell, for the home screen's grids
public class CustomGridViewActivity2 extends BaseAdapter {
    private final Context mContext;
    private final String[] gridViewString;
    /**
     * Must hold at least as many ids as there are labels, because getCount counts only labels; a
     * shorter array makes getView throw ArrayIndexOutOfBoundsException.
     */
    private final int[] gridViewImageId;

    public CustomGridViewActivity2(Context context, String[] gridViewString, int[] gridViewImageId) {
        mContext = context;
        this.gridViewString = gridViewString;
        this.gridViewImageId = gridViewImageId;
    }

    @Override
    public int getCount() {
        return gridViewString.length;
    }

    @Override
    public Object getItem(int i) {
        // HomeTest's opened() uses this label as the map key for each clicked cell.
        return gridViewString[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View gridViewAndroid = convertView;
        // A recycled cell is reused as is; its text and image are overwritten below, so no old
        // content survives.
        if (gridViewAndroid == null) {
            gridViewAndroid = LayoutInflater.from(mContext).inflate(R.layout.gridview_layout, parent, false);
        }
        TextView textViewAndroid = gridViewAndroid.findViewById(R.id.android_gridview_text);
        ImageView imageViewAndroid = gridViewAndroid.findViewById(R.id.android_gridview_image);
        textViewAndroid.setText(gridViewString[i]);
        imageViewAndroid.setImageResource(gridViewImageId[i]);
        return gridViewAndroid;
    }
}
