/*
 * Wraps a Response with a list of attendance records; getObject returns this same instance without
 * copying its fields.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentAttendanceResponse extends Response {
    public ArrayList<ResponseData.ParentAttendanceResponseData> data;
    public ParentAttendanceResponse getObject() {
        return this;
    }
}
