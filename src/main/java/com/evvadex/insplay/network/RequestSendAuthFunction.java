package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendAuthFunction implements Function {
    private final Request arg$1;

    private RequestSendAuthFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendAuthFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // The incoming value must be a String; otherwise the cast throws before sendAuthWithBody
        // runs.
        return this.arg$1.sendAuthWithBody((String) obj);
    }
}
