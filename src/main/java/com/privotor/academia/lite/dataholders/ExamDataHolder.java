/*
 * Serializable record of one exam result for a student. Every field is a public String, including
 * the marks, the presence flag, the mark-entered flag and the total.
 */
package com.privotor.academia.lite.dataholders;

import java.io.Serializable;

public class ExamDataHolder implements Serializable {

    public String e_id;
    public String s_uid;
    public String type;
    public String mark;
    public String class_id;
    public String date;
    public String grade;
    public String isMarkEntered;
    public String ispresent;
    public String total_marks;
    public String time;
    public String subject_name;
    public String teacher_name;
    public String exam_name;
    public String remarks;
}
