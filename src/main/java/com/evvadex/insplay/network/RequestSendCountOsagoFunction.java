package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendCountOsagoFunction implements Function {
    private final Request arg$1;

    private RequestSendCountOsagoFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendCountOsagoFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Casts the incoming value to String; a non-String throws ClassCastException instead of
        // reaching sendCountOsagoWithBody.
        return this.arg$1.sendCountOsagoWithBody((String) obj);
    }
}
