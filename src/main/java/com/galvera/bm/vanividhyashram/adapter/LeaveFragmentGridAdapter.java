/*
 * Fills a grid with labelled icons, one cell per title, pairing gridName[i] with gridIcon[i] at
 * each position.
 */
package com.galvera.bm.vanividhyashram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;

public class LeaveFragmentGridAdapter extends BaseAdapter {

    private Context mContext;
    private final String[] gridName;
    /**
     * Runs parallel to gridName and must be at least as long, since the count comes from the
     * titles alone and a shorter icon array throws in getView.
     */
    int[] gridIcon ;

    public LeaveFragmentGridAdapter(Context c,String[] title,int[] img) {
        mContext = c;
        gridIcon = img;
        gridName = title;
    }

    public int getCount() {
        return gridName.length;
    }

    /**
     * getItem returns null and getItemId returns 0 for every cell.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A view is inflated only when no convertView is given. A recycled convertView is reused,
        // and text and icon are set for the position either way.
        if (convertView == null) {
            grid = new View(mContext);
            grid = inflater.inflate(R.layout.leave_fragment_grid_adapter_layout, null);
        } else {
            grid = convertView;
        }
        // The views are looked up on every call, because no holder is cached in the tag.
        TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView)grid.findViewById(R.id.grid_icon);
        textView.setText(gridName[position]);
        imageView.setImageResource(gridIcon[position]);

        return grid;
    }


}
