/*
 * Holds a name, class, school and student ids, and a photo value as strings. Each accessor pair
 * stores and returns its value unchanged, and an unset field reads back as null.
 */
package com.privotor.academia.lite.adaptermodel;

public class SpinnerModel {
	
	String name;
	String class_id;
	String school_id;
	String s_uid;
	String photo;
	
	
	
	
	
	public void setName(String name){
		this.name = name;
	}
	
		
	public void setClassid(String class_id){
		this.class_id = class_id;
	}
	
	public void setSchoolid(String school_id){
		this.school_id = school_id;
	}
	
	
	public void setSuid(String s_uid){
		this.s_uid = s_uid;
	}
	public void setPhoto(String photo){
		this.photo = photo;
	}
	
	
	public String getName(){
		return name;
	}
	
	public String getClassid(){
		return class_id;
	}
	
	public String getSchoolid(){
		return school_id;
	}
	public String getSuid(){
		return s_uid;
	}
	public String getPhoto(){
		return photo;
	}

}
