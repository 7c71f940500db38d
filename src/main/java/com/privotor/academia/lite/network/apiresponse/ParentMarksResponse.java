/*
 * Wraps a Response with a list of ParentMarksResponseData entries; getObject returns this same
 * instance, not a copy.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentMarksResponse extends Response {
    public ArrayList<ResponseData.ParentMarksResponseData> data;
    public ParentMarksResponse getObject() {
        return this;
    }
}
