/*
 * Wraps a Response with a list of ParentExamsResponseData entries; getObject returns this same
 * instance, not a copy.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentExamsResponse extends Response {
    public ArrayList<ResponseData.ParentExamsResponseData> data;
    public ParentExamsResponse getObject() {
        return this;
    }
}
