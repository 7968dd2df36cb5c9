/*
 * Maps a String to the result of sendCardSumWithBody on a captured Request, for use where an
 * io.reactivex Function is expected.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendCardSumFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendCardSumFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // apply depends on the Request given to lambdaFactory$. If that Request was null, this
            // line throws NullPointerException, which the catch passes through unchanged.
            return this.arg$1.sendCardSumWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendCardSumFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendCardSumFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
