/*
 * Wraps a Response with a list of RecoverKidResponseData records; getObject returns this same
 * instance, not a copy.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class RecoverKidResponse extends Response {
    public ArrayList<ResponseData.RecoverKidResponseData> data;
    public RecoverKidResponse getObject() {
        return this;
    }
}
