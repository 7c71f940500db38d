/*
 * Lists SpinnerModel entries as rows that show only a name. It uses the same pattern as the other
 * adapters: a ViewHolder under one tag key, plus a per-bind DataHolder under another carrying
 * suid, class id, school id and photo. That lets code reacting to a chosen row read those
 * identifiers from its view. getDropDownView is not overridden, so BaseAdapter builds drop-down
 * rows through getView as well.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.SpinnerModel;

import java.util.ArrayList;

/**
 *  Adapter for displaying a list of students by name.
 *
 */
public class SpinnerAdapter extends BaseAdapter {

    private ArrayList<SpinnerModel> result;
    private Context context;
    private LayoutInflater layoutInflater;


    public class ViewHolder {
        TextView name;


    }

    public class DataHolder {
        public String suid;
        public String class_id;
        public String school_id;
        public String photo;

    }


    public SpinnerAdapter(Context context, ArrayList<SpinnerModel> result) {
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
        // Returns the model, so a spinner's getItemAtPosition result can be cast to SpinnerModel.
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
            convertView = layoutInflater.inflate(R.layout.adapter_spinner, null);
            holder.name = (TextView) convertView.findViewById(R.id.text_spinner_name);

            convertView.setTag(R.id.spinner_adpter, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.spinner_adpter);
        }

            // A fresh DataHolder per bind keeps a recycled view from carrying the previous row's
            // identifiers.
            final DataHolder dataholder = new DataHolder();
            dataholder.suid = result.get(position).getSuid();
            dataholder.class_id = result.get(position).getClassid();
            dataholder.school_id = result.get(position).getSchoolid();
            dataholder.photo = result.get(position).getPhoto();


            convertView.setTag(R.id.spinner_id, dataholder);
            holder.name.setText(result.get(position).getName());



        return convertView;


    }


}
