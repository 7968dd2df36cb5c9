/*
 * Wraps a Request so that a String input can be forwarded to its sendCardSumTempWithBody. apply
 * casts the input, delegates and returns the delegate's value.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendCardSumTempFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendCardSumTempFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // Every exception from the cast or the delegate, checked ones included, is caught as
            // Throwable and rethrown as the same object rather than wrapped.
            return this.arg$1.sendCardSumTempWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendCardSumTempFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendCardSumTempFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
