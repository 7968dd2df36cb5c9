/*
 * Wraps one Request as an RxJava Function whose apply casts each incoming value to String and
 * returns the result of that Request's sendCreateCascoWithBody.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendCreateCascoFunction implements Function {
    private final Request arg$1;

    private RequestSendCreateCascoFunction(Request request) {
        this.arg$1 = request;
    }

    /**
     * Each call builds a new instance, even when given the same Request.
     */
    public static Function lambdaFactory$(Request request) {
        return new RequestSendCreateCascoFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Casts to String before sendCreateCascoWithBody; any other input type throws
        // ClassCastException.
        return this.arg$1.sendCreateCascoWithBody((String) obj);
    }
}
