/*
 * Wraps a Response with one LoginResponseData holding u_id and u_type; getObject returns this
 * instance.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class LoginResponse extends Response {
    public ResponseData.LoginResponseData data;
    public LoginResponse getObject() {
        return this;
    }
}
