package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Function bound to one Request; apply forwards the incoming value without any cast to
 * sendCascoCitiesWithBody.
 */
final /* synthetic */ class RequestSendCascoCitiesFunction implements Function {
    private final Request arg$1;

    private RequestSendCascoCitiesFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendCascoCitiesFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        return this.arg$1.sendCascoCitiesWithBody(obj);
    }
}
