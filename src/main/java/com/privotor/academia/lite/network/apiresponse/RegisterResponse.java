/*
 * Wraps a Response with one RegisterResponseData holding u_id; getObject returns this instance.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class RegisterResponse extends Response {
    public ResponseData.RegisterResponseData data;
    public RegisterResponse getObject() {
        return this;
    }
}
