/*
 * Serializable record of one absence: its day, session and date as strings.
 */
package com.privotor.academia.lite.datatypes;

import java.io.Serializable;

public class AbsentDates implements Serializable {
    public String day;
    public String session;
    public String date;

}
