/*
 * Wraps a Response with one GetByParentidResponsedata bundle; getObject returns this instance
 * typed as the subclass.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class GetByParentidResponse extends Response {
    public ResponseData.GetByParentidResponsedata data;
    public GetByParentidResponse getObject() {
        return this;
    }
}
