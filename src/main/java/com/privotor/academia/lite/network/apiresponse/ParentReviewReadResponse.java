/*
 * Wraps a Response with a ParentReviewReadResponseData, a type with no fields; getObject returns
 * this instance.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class ParentReviewReadResponse extends Response {
    public ResponseData.ParentReviewReadResponseData data;
    public ParentReviewReadResponse getObject() {
        return this;
    }
}
