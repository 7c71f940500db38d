/*
 * Binds a list of NoticeModel items to rows that show a headline and a date. getView reuses row
 * views through a ViewHolder stored under one tag key. It then copies all seven notice fields into
 * a DataHolder stored under another key, so later handlers can recover the whole notice from the
 * row view. The headline gets a suffix chosen by the notice type. Any exception thrown while
 * binding is caught, and the view is returned either way.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.NoticeModel;

import java.util.ArrayList;

/**
 * Adapter for a list of notices.
 */
public class NoticeAdapter extends BaseAdapter {


    private ArrayList<NoticeModel> result;
    private Context context;
    private LayoutInflater layoutInflater;


    public class ViewHolder {
        TextView headline;
        TextView date;


    }

    public class DataHolder {
        public String date;
        public String heading;
        public String class_id;
        public String n_id;
        public String description;
        public String type;
        public String school_id;

    }

    public NoticeAdapter(Context context, ArrayList<NoticeModel> result) {
        this.context = context;
        this.result = result;

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return result.get(position);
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
            convertView = layoutInflater.inflate(R.layout.adapter_notice, null);
            holder.date = (TextView) convertView.findViewById(R.id.text_adapter_notice_date);
            holder.headline = (TextView) convertView.findViewById(R.id.text_adapter_notice_heading);
            convertView.setTag(R.id.notice_adpter, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.notice_adpter);
        }

        try {
            // getItem returns the NoticeModel itself, so this cast holds for every position inside
            // the list.
            final NoticeModel temp = (NoticeModel) getItem(position);
            final DataHolder dataholder = new DataHolder();
            dataholder.date = temp.getdate();
            dataholder.class_id = temp.getclassid();
            dataholder.description = temp.getdescription();
            dataholder.heading = temp.getheading();
            dataholder.n_id = temp.getn_id();
            dataholder.type = temp.gettype();
            dataholder.school_id = temp.getschool_id();


            convertView.setTag(R.id.notice_id, dataholder);

            // Only types "e" and "b" set the headline, adding " (E)" or " (B)". For any other type
            // the TextView keeps whatever text a recycled view already had. A null type makes the
            // string switch throw, and the catch then skips setting the date.
            switch (dataholder.type) {
                case "e":
                    holder.headline.setText(temp.getheading() + " (E)");
                    break;
                case "b":
                    holder.headline.setText(temp.getheading() + " (B)");
                    break;
            }

            holder.date.setText(temp.getdate());

        } catch (Exception e) {

        }
        return convertView;


    }


}
