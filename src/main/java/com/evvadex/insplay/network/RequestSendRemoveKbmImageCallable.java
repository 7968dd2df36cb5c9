/*
 * Defers a static call to Request.sendRemoveKbmImageBody. lambdaFactory$ stores two ints, and
 * nothing is sent until call() runs; call() can then be repeated with the same pair.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that holds two ints and passes them in the same order to
 * Request.sendRemoveKbmImageBody.
 */
final /* synthetic */ class RequestSendRemoveKbmImageCallable implements Callable {
    private final int arg$1;
    private final int arg$2;

    private RequestSendRemoveKbmImageCallable(int i, int i2) {
        this.arg$1 = i;
        this.arg$2 = i2;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Both stored ints are passed in construction order. Because they share a type,
            // swapping them in lambdaFactory$ would still compile but would pass them reversed.
            // Any throwable escapes through rethrow$.
            return Request.sendRemoveKbmImageBody(this.arg$1, this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Callable get$Lambda(int i, int i2) {
        return new RequestSendRemoveKbmImageCallable(i, i2);
    }

    public static Callable lambdaFactory$(int i, int i2) {
        return new RequestSendRemoveKbmImageCallable(i, i2);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
