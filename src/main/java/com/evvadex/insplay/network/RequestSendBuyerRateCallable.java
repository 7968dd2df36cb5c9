/*
 * Wraps one double so that Request.sendBuyerRateBody runs later, when call() is invoked, rather
 * than when the object is built. Any Throwable from that call leaves call() as itself, not
 * wrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendBuyerRateCallable implements Callable {
    private final /* synthetic */ double arg$1;

    private /* synthetic */ RequestSendBuyerRateCallable(double d) {
        this.arg$1 = d;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return Request.sendBuyerRateBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(double d) {
        return new RequestSendBuyerRateCallable(d);
    }

    public static /* synthetic */ Callable lambdaFactory$(double d) {
        return new RequestSendBuyerRateCallable(d);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable propagate as itself, so a checked
        // exception reaches the caller of call() with its own type.
        throw (T) thrown;
    }
}
