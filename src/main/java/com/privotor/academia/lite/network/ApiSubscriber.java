/*
 * Bridges the Otto bus and the HTTP API. A screen posts a request object, the matching handler
 * passes it to send with a path and a reply class, and send flattens the request's public fields
 * into a form. Ion's callback then posts the reply object, so screens subscribe to reply types
 * instead of calling the network themselves.
 */
package com.privotor.academia.lite.network;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.network.apiresponse.AddKidResponse;
import com.privotor.academia.lite.network.apiresponse.GetByTimeStampResponse;
import com.privotor.academia.lite.network.apiresponse.KidLeaveResponse;
import com.privotor.academia.lite.network.apiresponse.LoginResponse;
import com.privotor.academia.lite.network.apiresponse.ProgressCardReportResponse;
import com.privotor.academia.lite.network.apiresponse.RecoverInfobundleResponse;
import com.privotor.academia.lite.network.apiresponse.RegisterResponse;
import com.privotor.academia.lite.network.apiresponse.UserInfoResponse;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network layer: sends each request posted on the bus to the API server as a form POST and posts
 * the parsed reply back on the bus. A failed call posts the same reply type with the error as
 * status_msg. The system property academia.api, when set, replaces MyApplication.API_ENDPOINT.
 */
public class ApiSubscriber {
    private final Context context;
    /**
     * Read once when the instance is built, so changing the property later leaves an existing
     * subscriber on its old endpoint.
     */
    private final String endpoint = System.getProperty("academia.api", MyApplication.API_ENDPOINT);

    public ApiSubscriber(Context context) {
        this.context = context;
        // From this call on, Otto delivers posted request objects to the @Subscribe methods,
        // choosing each by the posted object's type.
        MyApplication.bus.register(this);
    }

    @Subscribe
    public void register(APIRequests.RegisterRequest request) {
        send("register", request, RegisterResponse.class);
    }

    @Subscribe
    public void login(APIRequests.LoginRequest request) {
        send("login", request, LoginResponse.class);
    }

    @Subscribe
    public void recoverInfobundle(APIRequests.RecoverInfobundleRequest request) {
        send("recoverInfobundle", request, RecoverInfobundleResponse.class);
    }

    @Subscribe
    public void userInfo(APIRequests.UserInfoRequest request) {
        send("userInfo", request, UserInfoResponse.class);
    }

    @Subscribe
    public void addKid(APIRequests.AddKidRequest request) {
        send("addKid", request, AddKidResponse.class);
    }

    @Subscribe
    public void getByTimeStamp(APIRequests.GetbyTimeSampRequest request) {
        send("getByTimeStamp", request, GetByTimeStampResponse.class);
    }

    @Subscribe
    public void kidLeave(APIRequests.KidLeaveRequest request) {
        send("kidLeave", request, KidLeaveResponse.class);
    }

    @Subscribe
    public void progressReport(APIRequests.GetProgressReport request) {
        send("progressReport", request, ProgressCardReportResponse.class);
    }

    private <T extends Response> void send(String path, Object request, final Class<T> type) {
        Map<String, List<String>> form = new HashMap<>();
        try {
            // getFields lists public fields only, inherited public ones included, so private state
            // never reaches the form; each value is sent through toString.
            for (Field field : request.getClass().getFields()) {
                Object value = field.get(request);
                // Null fields are skipped, so the server sees the parameter as absent instead of
                // as the text null.
                if (value != null) form.put(field.getName(), Collections.singletonList(value.toString()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The path is appended with no separator in between, so the endpoint string has to end
        // where a path can follow directly.
        Ion.with(context).load("POST", endpoint + path).setBodyParameters(form).as(type)
                .setCallback(new FutureCallback<T>() {
                    @Override
                    public void onCompleted(Exception e, T result) {
                        // A null result covers both a transport error and an unparsed body; the
                        // reply built here keeps status 0, so isSuccess returns false, and carries
                        // the exception message, or No reply when no exception came.
                        if (result == null) {
                            try {
                                result = type.getDeclaredConstructor().newInstance();
                            } catch (ReflectiveOperationException ex) {
                                throw new IllegalStateException(ex);
                            }
                            result.status_msg = e == null ? "No reply" : e.getMessage();
                        }
                        // A non-null result is posted as parsed even when its status is not 200,
                        // so subscribers check isSuccess themselves.
                        MyApplication.bus.post(result);
                    }
                });
    }
}
