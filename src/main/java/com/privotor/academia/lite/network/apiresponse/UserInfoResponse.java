/*
 * Wraps a Response with a UserInfoResponseData, which declares no fields; getObject returns this
 * instance.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class UserInfoResponse extends Response {
    public ResponseData.UserInfoResponseData data;
    public UserInfoResponse getObject() {
        return this;
    }
}
