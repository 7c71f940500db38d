/*
 * Plain record of one attendance entry; session defaults to "N/A".
 */
package com.privotor.academia.lite.adaptermodel;

public class AttendanceModel {

	public String date;
	public String day;
	public String session="N/A";
	public String color;
	
	
}
