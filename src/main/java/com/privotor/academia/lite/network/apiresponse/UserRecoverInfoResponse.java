/*
 * Wraps a Response with one UserRecoverInfoResponseData record; getObject returns this instance
 * typed as the subclass.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class UserRecoverInfoResponse extends Response {
    public ResponseData.UserRecoverInfoResponseData data;
    public UserRecoverInfoResponse getObject() {
        return this;
    }
}
