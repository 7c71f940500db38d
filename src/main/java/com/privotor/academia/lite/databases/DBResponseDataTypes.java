/*
 * Result envelopes that the database helper fills, each wrapping a DBResponseDataWrapper payload.
 * ReadResponse takes a row count from Response and starts with an empty row list, so a read that
 * finds nothing gives count 0 and an empty list rather than null.
 */
package com.privotor.academia.lite.databases;

import java.util.ArrayList;

public class DBResponseDataTypes {
  public static class Response
  {
      public int  count;
  }

    public static class InserResponse
    {
        public DBResponseDataWrapper.InsertResponseData responsedata;
    }

    public static class UpdateResponse
    {
        public DBResponseDataWrapper.UpdateResponseData responsedata;
    }

    public static class ReadResponse extends Response
    {
        public ReadResponse()
        {
            this.responsedata=new ArrayList<>();
        }
        public ArrayList<DBResponseDataWrapper.ReadResponseData> responsedata;
    }

    public static class ReadMAXResponse
    {
        public DBResponseDataWrapper.ReadMAXResponseData responsedata;
    }
}
