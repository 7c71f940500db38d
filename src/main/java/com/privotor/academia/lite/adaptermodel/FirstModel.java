/*
 * Holds one student row for the list built by FirstAdapter: display texts, a photo file name and
 * the student, class and school ids. A long press on that row saves those ids as the default
 * selection.
 */
package com.privotor.academia.lite.adaptermodel;

public class FirstModel {
	
	private String studentName;
	private String class_id;
	/**
	 * FirstAdapter calls toString on this value and compares it with the saved default, so it must
	 * be non-null for any listed row.
	 */
	private String s_uid;
	/**
	 * Holds a file name only; FirstAdapter appends it to a fixed base URL to load the photo.
	 */
	private String photo;
	private String std;
	/**
	 * FirstAdapter also calls toString on this value, so it must be non-null.
	 */
	private String div;
	private String school_name;
	private String Url;
	private String school_id;
    private String sponsor_caption;
	
	public void setsuid(String s_uid){
		this.s_uid = s_uid;
	}
	
	public void setstudentname(String studentName){
		this.studentName = studentName;
	}
	
	public void setPhoto(String photo){
		this.photo = photo;
	}
	
	public void setStd(String std){
		this.std = std;
	}

	
	public void setDiv(String div){
		this.div = div;
	}
	
	public void setSchoolname(String school){
		this.school_name = school;
	}
	
	public void setClassid(String class_id){
		this.class_id = class_id;
	}

	public void setUrl(String Url){
		this.Url = Url;
	}
	public void setSchoolid(String school_id){
		this.school_id = school_id;
	}
    public void setSponsorCaption(String sponsor_caption){
        this.sponsor_caption = sponsor_caption;
    }
	
	public String getsuid(){
		return s_uid;
	}
	public String getstudentname(){
		return studentName;
	}
	public String getClassid() {
		return class_id;
	}
	public String getPhoto(){
		return photo;  
	}

	public String getstd() {
		return std;
	}
	public String getdiv() {
		return div;
	}
	public String getschoolname() {
		return school_name;
	}
	public String getUrl(){
		return Url;
	}

	public String getSchoolid() {
		return school_id;
	}
    public String getSponsorCaption() {
        return sponsor_caption;
    }
}
