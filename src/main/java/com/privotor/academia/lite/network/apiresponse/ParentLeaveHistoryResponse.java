/*
 * Wraps a Response with a list of ParentLeaveHistoryResponseData entries; getObject returns this
 * same instance, with no copy made.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentLeaveHistoryResponse extends Response {
    public ArrayList<ResponseData.ParentLeaveHistoryResponseData> data;

    public ParentLeaveHistoryResponse getObject() {
        return this;
    }
}
