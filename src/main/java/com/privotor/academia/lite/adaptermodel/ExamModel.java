/*
 * Holds one exam and one student's result in it, all as strings set and read through paired
 * accessors. ExamAdapter copies every field into an ExamDataHolder attached to the row view. It
 * shows the name, date, time and subject, plus a result label taken from the mark-entered flag.
 */
package com.privotor.academia.lite.adaptermodel;

public class ExamModel {

    String e_id;
    String exam_name;
    String type;
    String subject_name;
    String total_marks;
    /**
     * Date and time are joined as they are into the row title, so whatever format is set here is
     * what the user sees.
     */
    String date;
    String time;
    String class_id;
    String teacher_name;
    /**
     * ExamAdapter treats only the exact string "1" as entered; null or any other value shows the
     * row as having no result.
     */
    String isMarkEntered;
    /**
     * Student id, mark, grade, remarks and presence flag describe one student's result, and
     * ExamAdapter passes them to the data holder without showing them.
     */
    String s_uid;
    String mark;
    String grade;
    String remarks;
    String ispresent;


    public void sete_id(String e_id) {
        this.e_id = e_id;
    }

    public void setexam_name(String exam_name) {
        this.exam_name = exam_name;
    }

    public void settype(String type) {
        this.type = type;
    }

    public void setsubjectname(String subject_name) {
        this.subject_name = subject_name;
    }

    public void settotalmarks(String total_marks) {
        this.total_marks = total_marks;
    }

    public void settime(String time) {
        this.time = time;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public void setclassid(String class_id) {
        this.class_id = class_id;
    }

    public void setteachername(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setisMarkEntered(String isMarkEntered) {
        this.isMarkEntered = isMarkEntered;
    }

    public void setsuid(String s_uid) {
        this.s_uid = s_uid;
    }

    public void setmark(String mark) {
        this.mark = mark;
    }

    public void setgrade(String grade) {
        this.grade = grade;
    }

    public void setremarks(String remarks) {
        this.remarks = remarks;
    }

    public void setispresent(String ispresent){
        this.ispresent = ispresent;
    }

    public String gete_id() {
        return e_id;
    }

    public String getexam_name() {
        return exam_name;
    }

    public String gettype() {
        return type;
    }

    public String getsubjectname() {
        return subject_name;
    }

    public String gettotalmarks() {
        return total_marks;
    }

    public String gettime() {
        return time;
    }

    public String getdate() {
        return date;
    }

    public String getclassid() {
        return class_id;
    }

    public String getteachername() {
        return teacher_name;
    }

    public String getisMarkEntered() {
        return isMarkEntered;
    }

    public String getsuid() {
        return s_uid;
    }

    public String getmark() {
        return mark;
    }

    public String getgrade() {
        return grade;
    }

    public String getremarks() {
        return remarks;
    }

    public String getispresent(){
        return ispresent;
    }
}
