/*
 * Wraps a Response with a list of ParentNotificationResponseData entries; getObject returns this
 * same instance, with no copy made.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ParentNotificationResponse extends Response {
    public ArrayList<ResponseData.ParentNotificationResponseData> data;
    public ParentNotificationResponse getObject() {
        return this;
    }
}
