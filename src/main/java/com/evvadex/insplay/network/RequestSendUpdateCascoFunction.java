package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendUpdateCascoFunction implements Function {
    private final Request arg$1;

    private RequestSendUpdateCascoFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendUpdateCascoFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Incoming value is cast to String; other types throw before sendUpdateCascoWithBody is
        // called.
        return this.arg$1.sendUpdateCascoWithBody((String) obj);
    }
}
