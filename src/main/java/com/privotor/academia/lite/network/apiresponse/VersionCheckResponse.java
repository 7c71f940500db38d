/*
 * Adds nothing to Response except a getObject that returns this same instance.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;

public class VersionCheckResponse extends Response {
    public VersionCheckResponse getObject() {
        return this;
    }
}
