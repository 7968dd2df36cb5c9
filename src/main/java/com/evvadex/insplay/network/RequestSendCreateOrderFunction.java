/*
 * Binds a Request and, on each apply, casts the incoming Object to String, forwards it to
 * sendCreateOrderWithBody and hands back that method's result.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendCreateOrderFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendCreateOrderFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // The String cast is unconditional: null goes through, while any other type raises
            // ClassCastException, which is caught below and rethrown unchanged.
            return this.arg$1.sendCreateOrderWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendCreateOrderFunction(request);
    }

    /**
     * Returns a new wrapper per call.
     */
    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendCreateOrderFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
