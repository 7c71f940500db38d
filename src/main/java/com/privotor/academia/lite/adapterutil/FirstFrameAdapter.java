/*
 * Supplies exactly 40 rows, each a freshly inflated adapter_grouplist layout with nothing bound to
 * it; items and ids are simply their positions.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privotor.academia.lite.R;

public class FirstFrameAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    public FirstFrameAdapter(Context context) {
        super();
        this.context = context;


        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        return 40;
    }

    public Object getItem(int position) {
        return position;

    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        // Inflates a new view on every call and ignores convertView, so no row is recycled.
        convertView = layoutInflater.inflate(R.layout.adapter_grouplist, null);

        return convertView;
    }
}
