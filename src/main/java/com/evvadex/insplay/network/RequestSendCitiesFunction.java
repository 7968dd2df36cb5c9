package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Function bound to one Request; each apply passes the incoming value, uncast, to its
 * sendCitiesWithBody.
 */
final /* synthetic */ class RequestSendCitiesFunction implements Function {
    private final Request arg$1;

    private RequestSendCitiesFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendCitiesFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        return this.arg$1.sendCitiesWithBody(obj);
    }
}
