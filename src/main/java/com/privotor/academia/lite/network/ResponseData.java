/*
 * Defines the plain holder types that the apiresponse wrappers put in their data field. Every
 * holder has only public fields and no methods, so whatever fills them sets those fields directly.
 * Every value is a String, including counts, marks and flags, so callers must parse them. Three
 * bundle classes collect single records or lists of the per-record types into one object.
 */
package com.privotor.academia.lite.network;

import java.util.ArrayList;

public class ResponseData {
    /**
     * Holds one row per subject, with one value for each of three terms; a term that is never set
     * stays null.
     */
    public static class ProgressSubjectData {
        public String subject;
        public String term_1;
        public String term_2;
        public String term_3;
    }
    /**
     * This class is not static, unlike most holders here, so creating one from outside needs an
     * enclosing ResponseData instance. The two bundles below work the same way.
     */
    public class RecoverInfobundleResponse {
        public UserRecoverInfoResponseData info;
        public ArrayList<RecoverKidResponseData> kids;
    }

    /**
     * Holds seven lists, one per record type. A list the filler never sets is null rather than
     * empty, so check it before iterating.
     */
    public class GetByParentidResponsedata {
        public ArrayList<ParentLeaveHistoryResponseData> LeaveHistory;
        public ArrayList<ParentAttendanceResponseData> Attendance;
        public ArrayList<ParentDiaryResponseData> Diary;
        public ArrayList<ParentExamsResponseData> Exams;
        public ArrayList<ParentNotificationResponseData> Notices;
        public ArrayList<ParentReviewFetchResponseData> Reviews;
        public ArrayList<ParentMarksResponseData> Marks;
    }

    /**
     * Carries the same record types as GetByParentidResponsedata under different field names. It
     * adds timeStamp and a download list of StudentPortalResponseData, which the other bundle
     * lacks.
     */
    public class GetByTimeStampResponsedata {
        public String timeStamp;
        public  ArrayList<ParentDiaryResponseData> diary;
        public  ArrayList<ParentReviewFetchResponseData> review;
        public  ArrayList<ParentAttendanceResponseData> attencance;
        public  ArrayList<ParentExamsResponseData> exam;
        public  ArrayList<ParentMarksResponseData> mark;
        public  ArrayList<ParentNotificationResponseData> notice;
        public  ArrayList<ParentLeaveHistoryResponseData> LH;
        public ArrayList<StudentPortalResponseData> download;
    }

    public static class StudentPortalResponseData {
        public String class_id;
        public String upload_id;
        public String doc_name;

    }

    /**
     * e_id is also a field of ParentExamsResponseData. mark, grade and ispresent are text, so a
     * numeric or yes/no reading needs parsing by the caller.
     */
    public static class ParentMarksResponseData {
        public String e_id;
        public String s_uid;
        public String mark;
        public String grade;
        public String remarks;
        public String ispresent;
        public String class_id;
        public String modTimeExams;
    }

    /**
     * total_marks and isMarkEntered are strings too, so compare or parse them explicitly.
     */
    public static class ParentExamsResponseData {
        public String e_id;
        public String date;
        public String subject_name;
        public String exam_name;
        public String time;
        public String total_marks;
        public String teacher_name;
        public String isMarkEntered;
        public String modifiedTime;
        public String type;
        public String class_id;
    }

    public static class ParentReviewFetchResponseData {
        public String r_id;
        public String s_uid;
        public String date;
        public String title;
        public String review;
        public String isread;
        public String t_name;
    }

    /**
     * Declares no fields, so the instance in ParentReviewReadResponse carries no values of its
     * own.
     */
    public static class ParentReviewReadResponseData {

    }

    public static class ParentNotificationResponseData {
        public String n_id;
        public String heading;
        public String description;
        public String date;
        public String class_id;
        public String school_id;
        public String type;

    }

    /**
     * Appears in neither bundle; ParentCalenderResponse is the wrapper that lists it.
     */
    public static class ParentCalenderResponseData {
        public String calender_item_id;
        public String date;
        public String heading;
        public String type;
        public String class_id;
        public String school_id;
    }

    public static class ParentLeaveHistoryResponseData {
        public String class_id;
        public String reason;
        public String s_uid;
        public String l_id;
        public String date_lea;
        public String date_app;
        public String session;
        public String status;
        public String remarks;
        public String l_type;
    }

    public static class ParentAttendanceResponseData {
        public String  a_id;
        public String  s_uid;
        public String  date;
        public String  session;
        public String  class_id;
    }

    public static class ParentDiaryResponseData {
        public String d_id;
        public String title;
        public String description;
        public String class_id;
        public String t_name;
        public String date;
        public String createdDate;
    }

    /**
     * Declares no fields, like ParentReviewReadResponseData.
     */
    public static class KidLeaveResponseData {
    }

    /**
     * Has the same fields as AddKidResponseData except that the last one is sponsor_caption
     * instead of caption. Code that copies one into the other must map that field by hand.
     */
    public static class RecoverKidResponseData {
        public String s_uid;
        public String name;
        public String photo;
        public String class_id;
        public String class_name;
        public String school_id;
        public String school_name;
        public String batch;
        public String sponsor_caption;
    }

    /**
     * Declares no fields, so UserInfoResponse's data holds nothing readable.
     */
    public static class UserInfoResponseData {
    }

    public static class UserRecoverInfoResponseData {
        public String name;
        public String occupation;
        public String line1;
        public String line2;
        public String place;
        public String contact_num;
        public String email_id;
    }

    public static class AddKidResponseData {
        public String s_uid;
        public String name;
        public String photo;
        public String class_id;
        public String class_name;
        public String school_id;
        public String school_name;
        public String batch;
        public String caption;
    }

    /**
     * u_type is text, so any branching on it compares strings.
     */
    public static class LoginResponseData {
        public String u_id;
        public String u_type;
    }

    public static class RegisterResponseData {
        public String u_id;
    }
}
