/*
 * Backs a list view of exams from a list of ExamModel that the caller owns and this adapter holds
 * by reference. getView inflates each row layout once and caches its three text views in a
 * ViewHolder under a resource-id tag. On every bind it copies the model into a fresh
 * ExamDataHolder under a second tag and fills the texts. After changing the list, the caller must
 * call notifyDataSetChanged.
 */
package com.privotor.academia.lite.adapterutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.ExamModel;
import com.privotor.academia.lite.dataholders.ExamDataHolder;

import java.util.ArrayList;

public class ExamAdapter extends BaseAdapter{

    private ArrayList<ExamModel> result;
    private Context context;
    private LayoutInflater layoutInflater;

    public ExamAdapter(Context context, ArrayList<ExamModel> result) {
        super();
        this.context = context;
        this.result = result;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {

        return result.size();
    }

    /**
     * Returns the ExamModel itself, which getView casts back.
     */
    public Object getItem(int position) {
        return result.get(position);

    }

    /**
     * Ids are simply positions, so they change when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView exam_name;
        TextView sub_name;
        TextView resulttext;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_exam, null);
            holder.exam_name = (TextView) convertView.findViewById(R.id.text_exam_name);
            holder.sub_name = (TextView) convertView.findViewById(R.id.text_exam_subj);
            holder.resulttext = (TextView) convertView.findViewById(R.id.text_exam_result);
            // The keyed tag keeps this holder from colliding with the exam data tag set later on
            // the same view.
            convertView.setTag(R.id.exam_adpter,holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.exam_adpter);
        }
        try {
            ExamModel data = (ExamModel) getItem(position);
            ExamDataHolder examdata = new ExamDataHolder();


            examdata.e_id = data.gete_id();
            examdata.type = data.gettype();
            examdata.exam_name = data.getexam_name();
            examdata.subject_name = data.getsubjectname();
            examdata.total_marks = data.gettotalmarks();
            examdata.date = data.getdate();
            examdata.time  = data.gettime();
            examdata.class_id = data.getclassid();
            examdata.teacher_name = data.getteachername();
            examdata.isMarkEntered = data.getisMarkEntered();
            examdata.s_uid = data.getsuid();
            examdata.mark = data.getmark();
            examdata.grade = data.getgrade();
            examdata.remarks = data.getremarks();
            examdata.ispresent = data.getispresent();

            // The tag is replaced on every bind, so a recycled row carries the data of the exam it
            // now shows to any code that reads the tag.
            convertView.setTag(R.id.exam_id, examdata);

            // Name N, date D and time T show as "N ( D:T )".
            holder.exam_name.setText(data.getexam_name()+" ( "+data.getdate()+":"+data.gettime()+" )");
            holder.sub_name.setText(data.getsubjectname());
            // The constant comes first, so a null flag falls through to "No Result" and does not
            // throw.
            if ("1".equals(data.getisMarkEntered()))
            {
                holder.resulttext.setText("Published");
            }
            else{
                holder.resulttext.setText("No Result");
            }

        } catch (Exception ex) {

        }
        return convertView;
    }
}
