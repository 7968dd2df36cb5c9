package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * RxJava Function bound to one Request instance. apply() runs that instance's
 * sendUpdateLatWithBody on each incoming value.
 */
final class RequestSendUpdateLatFunction implements Function {
    private final Request arg$1;

    private RequestSendUpdateLatFunction(Request request) {
        this.arg$1 = request;
    }

    private static Function get$Lambda(Request request) {
        return new RequestSendUpdateLatFunction(request);
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendUpdateLatFunction(request);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // The cast lets null through but throws ClassCastException if the upstream value is
            // not a String.
            return this.arg$1.sendUpdateLatWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through apply()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
