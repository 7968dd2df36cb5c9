package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendUpdateKbmFunction implements Function {
    private final Request arg$1;

    private RequestSendUpdateKbmFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendUpdateKbmFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Casts to String first, so a value of another type throws ClassCastException before
        // sendUpdateKbmWithBody.
        return this.arg$1.sendUpdateKbmWithBody((String) obj);
    }
}
