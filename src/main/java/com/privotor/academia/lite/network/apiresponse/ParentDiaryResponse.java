/*
 * Wraps a Response with a list of ParentDiaryResponseData entries; getObject returns this same
 * instance, not a copy.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentDiaryResponse extends Response {
    public ArrayList<ResponseData.ParentDiaryResponseData> data;
    public ParentDiaryResponse getObject() {
        return this;
    }
}
