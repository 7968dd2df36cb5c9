/*
 * Exposes a captured Request's sendOneOrderWithBody as an io.reactivex Function, from a String
 * input to that method's result.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendOneOrderFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendOneOrderFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // Nothing is done to the String before delegation, no trimming and no null check, so
            // the Request method sees exactly what apply received.
            return this.arg$1.sendOneOrderWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        // Like lambdaFactory$, this builds a new wrapper on every call.
        return new RequestSendOneOrderFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendOneOrderFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
