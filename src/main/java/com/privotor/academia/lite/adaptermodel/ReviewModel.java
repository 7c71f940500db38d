/*
 * Stores one review as strings, filled through setters and read back unchanged by getters. For
 * each child row, ExpandableListAdapter copies the date, teacher name, subject, text and id into a
 * holder tagged on the view. The row shows every one of these except the id.
 */
package com.privotor.academia.lite.adaptermodel;

/**
 * Holds one review; ExpandableListAdapter shows t_name in the name slot and files the entries by
 * group key.
 */
public class ReviewModel {
	
	private String reviewdate;
	private String reviewid;
	/**
	 * ExpandableListAdapter neither shows nor tests the read flag; it is only stored here.
	 */
	private String isread;
	private String s_uid;
	private String subject;
	private String review;
	private String t_name;
	
	public void setreviewid(String reviewid){
		this.reviewid = reviewid;
	}
	
	public void setisread(String isread){
		this.isread = isread;
	}
	
	public void setsuid(String s_uid){
		this.s_uid = s_uid;
	}
	
	
	public void setreviewdate(String reviewdate){
		this.reviewdate = reviewdate;
	}
	
	public void setsubject(String subject){
		this.subject = subject;
	}
	
	public void setreview(String review){
		this.review = review;
	}
	
	public void settname(String t_name){
		this.t_name = t_name;
	}
	
	public String getreviewdate(){
		return reviewdate;
	}
	public String getreviewid() {
		return reviewid;
	}
	
	public String getisread() {
		return isread;
	}
	
	public String getsuid(){
		return s_uid;
	}
	
	public String getsubject(){
		return subject;
	}
	
	public String getreview(){
		return review;
	}
	
	public String gettname(){
		return t_name;
	}

}
