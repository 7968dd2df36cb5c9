/*
 * Wraps one Request as an RxJava Function; each apply forwards its String input to that Request's
 * sendCreateOsagoWithBody and returns whatever that method returns.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendCreateOsagoFunction implements Function {
    /**
     * Set once by the constructor, so every apply on this object goes to the same Request.
     */
    private final Request arg$1;

    private RequestSendCreateOsagoFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendCreateOsagoFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // A non-String input fails with ClassCastException here, before sendCreateOsagoWithBody
        // is reached.
        return this.arg$1.sendCreateOsagoWithBody((String) obj);
    }
}
