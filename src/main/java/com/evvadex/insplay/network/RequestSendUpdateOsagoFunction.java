/*
 * Wraps one Request as an RxJava Function: each value reaching apply() is cast to String and
 * handed to that Request's sendUpdateOsagoWithBody, whose result becomes the emitted value.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendUpdateOsagoFunction implements Function {
    private final Request arg$1;

    private RequestSendUpdateOsagoFunction(Request request) {
        this.arg$1 = request;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static Function lambdaFactory$(Request request) {
        return new RequestSendUpdateOsagoFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Only String input works; the cast throws ClassCastException before
        // sendUpdateOsagoWithBody otherwise.
        return this.arg$1.sendUpdateOsagoWithBody((String) obj);
    }
}
