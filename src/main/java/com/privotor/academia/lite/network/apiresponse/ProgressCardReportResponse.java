/*
 * Wraps a Response with a list of ProgressSubjectData rows, one per subject; getObject returns
 * this same instance.
 */
package com.privotor.academia.lite.network.apiresponse;

import com.privotor.academia.lite.network.Response;
import com.privotor.academia.lite.network.ResponseData;

import java.util.ArrayList;

public class ProgressCardReportResponse extends Response {
    public ArrayList<ResponseData.ProgressSubjectData> data;
    public ProgressCardReportResponse getObject() {
        return this;
    }
}
