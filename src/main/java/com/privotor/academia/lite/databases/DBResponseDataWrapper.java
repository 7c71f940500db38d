/*
 * Payload holders for database results. A row is a column-name-to-string map created empty; the
 * other holders carry single numbers for an inserted row id, an updated-row count and a
 * max-plus-one value.
 */
package com.privotor.academia.lite.databases;

import java.util.HashMap;

public class DBResponseDataWrapper {
    public static class ReadResponseData
    {
        public ReadResponseData()
        {
            this.data=new HashMap<>();
        }
        public HashMap<String,String> data;

    }

    public static class ReadMAXResponseData
    {

        public int data;

    }

    public static class InsertResponseData
    {
        public long data;
    }

    public static class UpdateResponseData
    {
        public int data;
    }
}
