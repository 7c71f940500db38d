/*
 * Wraps a Response with a list of AddKidResponseData records; getObject returns this same
 * instance, not a copy.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class AddKidResponse extends Response {
    public ArrayList<ResponseData.AddKidResponseData> data;
    public AddKidResponse getObject() {
        return this;
    }
}
