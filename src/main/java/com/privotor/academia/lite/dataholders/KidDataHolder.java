/*
 * Serializable record of one child, with its school, class, name and identifiers all held as
 * public Strings.
 */
package com.privotor.academia.lite.dataholders;

import java.io.Serializable;

public class KidDataHolder implements Serializable {

	public String school_name;
	public String studentName;
	public String s_uid;
	public String std;
	public String div;
	public String Url;
	public String school_id;
	public String class_id;
}
