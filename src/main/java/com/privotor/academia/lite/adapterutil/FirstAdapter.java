/*
 * Backs the student list. Each row shows a student's details and photo, and marks the student
 * whose id matches the default id saved in shared preferences. A long press saves that row's
 * student, class and school ids as the new defaults and refreshes the list, so the marker moves to
 * the pressed row on the next bind.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.FirstModel;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.utils.Utils;

import java.util.ArrayList;

public class FirstAdapter extends BaseAdapter {
    LayoutInflater layoutInflater = null;
    float width;
    private DBTransactionFunctions dbTransacts;
    private DBResponseDataTypes.InserResponse iresult;
    private DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private DBResponseDataTypes.ReadResponse rresult;
    private DBResponseDataTypes.UpdateResponse uresult;
    private String tableName = null;
    private String[] selectColumn = null;
    private String whereClause = null;
    private String[] whereArg = null;
    private String orderBy = null;
    private String groupBy = null;
    private String having = null;
    Context context;
    ArrayList<FirstModel> result;
    FirstAdapter adapter;
    MyApplication application;
    public FirstAdapter(Context context, ArrayList<FirstModel> list, FirstAdapter adapter) {
        super();
        this.context = context;
        // The application context must be a MyApplication or this cast throws; it supplies the
        // shared preferences and the database helper.
        this.application=(MyApplication) context.getApplicationContext();
        this.result = list;
        this.dbTransacts = application.dbTransaction;
        // Points at this instance rather than the constructor argument, so the long-press handler
        // refreshes this list.
        this.adapter = this;
        layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
    }
    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FirstModel; rows read the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        ImageView ivImage;
        TextView tvstudentname;
        TextView tvstd;
        TextView tvSchoolname;
        TextView defaultselection;
        TextView sponsor_caption;
    }
    @Override
    public View getView(final int position, View convertview, ViewGroup viewgroup) {
        ViewHolder holder = new ViewHolder();
        if (convertview == null) {

            convertview = layoutInflater.inflate(R.layout.adapter_first,
                    null);
            holder.ivImage = (ImageView) convertview
                    .findViewById(R.id.adapter_ivImage);
            holder.tvstudentname = (TextView)convertview.findViewById(R.id.text_firstadapter_name);
            holder.tvstd=(TextView) convertview.findViewById(R.id.text_firstadapter_class);
            holder.tvSchoolname=(TextView) convertview.findViewById(R.id.text_firstadapter_school);
            holder.defaultselection=(TextView) convertview.findViewById(R.id.text_firstadapter_default);
            holder.sponsor_caption=(TextView) convertview.findViewById(R.id.SponsorCaption);
            convertview.setTag(R.id.kid_adpter, holder);
        } else {
            holder = (ViewHolder) convertview.getTag(R.id.kid_adpter);

        }
        // Gives a square photo edge of 0.95/4.5 of the screen width; at 1080 px, 1080 × 0.95 / 4.5
        // = 228 px.
        int imagewidth = (int) (width * 0.95 / 4.5);
        // Shows the marker when the student id equals the saved default; INVISIBLE rather than
        // GONE keeps the marker's space in the layout.
        if(result.get(position).getsuid().toString().equals(application.getSharedPref(Utils.SH_DEFAULT_SUID))) {
            holder.defaultselection.setVisibility(View.VISIBLE);

        }
        else{
            holder.defaultselection.setVisibility(View.INVISIBLE);
        }
        holder.tvstudentname.setText(result.get(position).getstudentname());
        // Renders as "Std :" followed by the bold standard, a dash and the bold division.
        holder.tvstd.setText(Html.fromHtml("Std :<b>"+result.get(position).getstd()+"</b> - <b>"+result.get(position).getdiv().toString()));
        holder.tvSchoolname.setText(result.get(position).getschoolname());
        holder.sponsor_caption.setText(result.get(position).getSponsorCaption());
        // The photo value is a file name appended to a fixed base URL.
        String urlForPass = "https://portal.example/theme/"+result.get(position).getPhoto();

        // Ion loads the photo into this row's ImageView at the computed size and shows the default
        // image until it arrives.
        Ion.with(holder.ivImage).resize(imagewidth, imagewidth).placeholder(R.drawable.default_image)
                .load(urlForPass);

        // Long press makes this student the default selection
        convertview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // All three ids are saved together so that later reads of the defaults describe
                // the same student.
                application.setSharedPref(Utils.SH_DEFAULT_SUID, result.get(position).getsuid());
                application.setSharedPref(Utils.SH_DEFAULT_CLASSID,result.get(position).getClassid());
                application.setSharedPref(Utils.SH_DEFAULT_SCHOOLID,result.get(position).getSchoolid());
                // Rebinds the visible rows so the default marker moves to the pressed student.
                adapter.notifyDataSetChanged();

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertview;
    }

}
