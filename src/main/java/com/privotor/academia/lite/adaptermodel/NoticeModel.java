/*
 * Holds one notice as plain strings, each set and read through an accessor pair that stores and
 * returns the value unchanged. No field has a default, so a value never set reads back as null,
 * and type and date are free text that nothing here parses.
 */
package com.privotor.academia.lite.adaptermodel;

public class NoticeModel {
	
	String n_id;
	String date;
	String class_id;
	String heading;
	String description;
    String school_id;
	String type;
	
	public void setn_id(String n_id){
		this.n_id = n_id;
	}
	public void setheading(String heading){
		this.heading = heading;
	}
	
		
	public void setclassid(String class_id){
		this.class_id = class_id;
	} 
	
	public void setdescription(String description){
		this.description = description;
	}
	public void settype(String type){
		this.type = type;
	}
	public void setdate(String date){
		this.date = date;
	}
    public void setschool_id(String school_id){
        this.school_id = school_id;
    }
	
	public String getn_id(){
		return n_id;
	}
	public String getdate(){
		return date;
	}
	
	public String getclassid(){
		return class_id;
	}
	
	public String getheading(){
		return heading;
	}
	
	public String getdescription(){
		return description;
	}
	public String getschool_id(){
		return school_id;	
	}
	public String gettype(){
		return type;
	}

	
}
