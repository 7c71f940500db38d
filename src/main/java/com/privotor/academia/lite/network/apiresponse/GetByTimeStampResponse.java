/*
 * Wraps a Response with one GetByTimeStampResponsedata bundle; getObject hands back this instance,
 * typed as the subclass.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class GetByTimeStampResponse extends Response {
    public ResponseData.GetByTimeStampResponsedata data;

    public GetByTimeStampResponse getObject() {
        return this;
    }
}
