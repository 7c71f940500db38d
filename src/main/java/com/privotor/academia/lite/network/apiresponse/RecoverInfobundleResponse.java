/*
 * Wraps a Response with one holder of info and kids; getObject returns this instance typed as the
 * subclass.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

public class RecoverInfobundleResponse extends Response {
    /**
     * The type is written out in full because this class shares its simple name with the
     * ResponseData holder.
     */
    public ResponseData.RecoverInfobundleResponse data;
    public RecoverInfobundleResponse getObject() {
        return this;
    }
}
