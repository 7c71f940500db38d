/*
 * Holds one diary entry as strings, each stored and returned unchanged by its setter and getter.
 * ExpandableAdapterFirst reads the title, date and description for each child row, while the id
 * and class id are only carried along.
 */
package com.privotor.academia.lite.adaptermodel;

public class DiaryModel {
	
	String d_id;
	String date;
	String class_id;
	String title;
	String description;
	
	
	public void setdid(String did){
		this.d_id = did;
	}
	
	public void setdate(String date){
		this.date = date;
	}
	
	public void setclassid(String class_id){
		this.class_id = class_id;
	}
	
	public void settitle(String title){
		this.title = title;
	}
	
	public void setdescription(String description){
		this.description = description;
	}
	
	
	
	public String getdid(){
		return d_id;
	}
	
	public String getdate(){
		return date;
	}
	
	public String getclassid(){
		return class_id;
	}
	
	public String gettitle(){
		return title;
	}
	
	public String getdescription(){
		return description;
	}

}
