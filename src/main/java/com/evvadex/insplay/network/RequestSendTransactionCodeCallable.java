package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures two ints and forwards them to Request.sendTransactionCodeBody each
 * time call() runs.
 */
final class RequestSendTransactionCodeCallable implements Callable {
    private final int arg$1;
    private final int arg$2;

    private RequestSendTransactionCodeCallable(int i, int i2) {
        this.arg$1 = i;
        this.arg$2 = i2;
    }

    private static Callable get$Lambda(int i, int i2) {
        return new RequestSendTransactionCodeCallable(i, i2);
    }

    public static Callable lambdaFactory$(int i, int i2) {
        return new RequestSendTransactionCodeCallable(i, i2);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Both values are ints, so swapping them compiles but passes them to the wrong
            // parameters.
            return Request.sendTransactionCodeBody(this.arg$1, this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
