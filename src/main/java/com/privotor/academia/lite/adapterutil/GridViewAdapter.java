/*
 * Backs a grid of attendance days, one cell per AttendanceModel in the list handed to the
 * constructor. getView inflates a cell only when no recycled view is given and caches its two
 * TextViews in a ViewHolder under one tag key. On every bind it copies the entry's day, session,
 * date and colour into a fresh DataHolder under a second key, so code handling a cell can read the
 * entry back from the view.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.AttendanceModel;

import java.util.ArrayList;

/**
 * Grid view adapter for attendance days.
 */
public class GridViewAdapter extends BaseAdapter {


    LayoutInflater layoutInflater;
    ArrayList<AttendanceModel> result;
    Context context;


    public class DataHolder {
        public String day;
        public String session;
        public String date;
        public String color;
    }


    public class ViewHolder {
        TextView day;
        TextView session;
    }

    public GridViewAdapter(Context context, ArrayList<AttendanceModel> result) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.result = result;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the model, so a caller wanting the entry has to
        // index the list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_date, null);
            holder.day = (TextView) convertView.findViewById(R.id.text_adapter_at_date);
            holder.session = (TextView) convertView.findViewById(R.id.text_adapter_at_detail);

            // A resource-id tag key is used instead of the plain tag so the same view can also
            // carry the DataHolder under another key.
            convertView.setTag(R.id.adapter_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.adapter_holder);
        }

        // A new DataHolder is built on every bind, because a recycled view still holds the
        // previous row's holder under that key.
        final DataHolder dataholder = new DataHolder();
        dataholder.day = result.get(position).day;
        dataholder.session = result.get(position).session;
        dataholder.date = result.get(position).date;
        dataholder.color = result.get(position).color;
        convertView.setTag(R.id.absance_id, dataholder);

        holder.day.setText(dataholder.day);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // model's color must be a form such as "#RRGGBB".
        holder.session.setBackgroundColor(Color.parseColor(dataholder.color));
        holder.session.setText(dataholder.session);

        return convertView;


    }
}
