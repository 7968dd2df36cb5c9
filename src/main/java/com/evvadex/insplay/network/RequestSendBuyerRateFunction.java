/*
 * Adapts a Request instance to an io.reactivex Function. Each apply casts its input to String,
 * forwards it to that instance's sendBuyerRateWithBody and returns whatever that method returns.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendBuyerRateFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendBuyerRateFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // A null input passes the cast and is forwarded as null. A non-String input throws
            // ClassCastException, which the catch below rethrows unchanged.
            return this.arg$1.sendBuyerRateWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendBuyerRateFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendBuyerRateFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
