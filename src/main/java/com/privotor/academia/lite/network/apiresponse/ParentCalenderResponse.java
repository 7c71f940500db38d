/*
 * Wraps a Response with a list of ParentCalenderResponseData items; getObject returns this same
 * instance, with no copy made.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentCalenderResponse extends Response {
    public ArrayList<ResponseData.ParentCalenderResponseData> data;

    public ParentCalenderResponse getObject() {
        return this;
    }
}
