/*
 * Shows the details of one exam. The exam arrives as a serialized ExamDataHolder stored in the
 * starting Intent under the key "Exam". onCreate looks up one TextView per field and copies each
 * holder field into its view. The screen has no input and sends nothing back.
 */
package com.privotor.academia.lite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.privotor.academia.lite.R;
import com.privotor.academia.lite.dataholders.ExamDataHolder;

public class Act_Exam_Details extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act__exam__details);

        // Each view id must exist in activity_act__exam__details, or the lookup returns null and
        // the setText below fails.
        TextView exam_detail_name = (TextView)findViewById(R.id.text_exam_detail_name);
        TextView exam_detail_sub = (TextView)findViewById(R.id.text_exam_detail_sub);
        TextView exam_detail_date = (TextView)findViewById(R.id.text_exam_detail_date);
        TextView exam_detail_type = (TextView)findViewById(R.id.text_exam_detail_type);
        TextView exam_detail_teacher = (TextView)findViewById(R.id.text_exam_detail_teacher);
        TextView exam_detail_totalmarks = (TextView)findViewById(R.id.text_exam_detail_totalmarks);
        TextView exam_detail_mark = (TextView)findViewById(R.id.text_exam_detail_mark);
        TextView exam_detail_grade = (TextView)findViewById(R.id.text_exam_detail_grade);
        TextView exam_detail_remarks = (TextView)findViewById(R.id.text_exam_detail_remarks);


        Intent intent =getIntent();
        // The caller must put an ExamDataHolder under exactly this key. If the extra is absent,
        // dataHolder is null and the first field access fails.
        ExamDataHolder dataHolder = (ExamDataHolder) intent.getSerializableExtra("Exam");

        exam_detail_name.setText(dataHolder.exam_name);
        exam_detail_sub.setText(dataHolder.subject_name);
        // Date and time share one view, joined by " : ". For example, date "d" and time "t" show
        // as "d : t".
        exam_detail_date.setText(dataHolder.date+" : "+dataHolder.time);
        exam_detail_type.setText(dataHolder.type);
        exam_detail_teacher.setText(dataHolder.teacher_name);
        exam_detail_totalmarks.setText(dataHolder.total_marks);
        exam_detail_mark.setText(dataHolder.mark);
        exam_detail_grade.setText(dataHolder.grade);
        exam_detail_remarks.setText(dataHolder.remarks);

    }
}
