/*
 * Wraps a Response with a list of ParentReviewFetchResponseData entries; getObject returns this
 * same instance, with no copy made.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentReviewFetchResponse extends Response {
    public ArrayList<ResponseData.ParentReviewFetchResponseData> data;
    public ParentReviewFetchResponse getObject() {
        return this;
    }
}
