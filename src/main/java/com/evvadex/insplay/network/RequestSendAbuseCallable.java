package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures one int and passes it to Request.sendAbuseBody each time call()
 * runs.
 */
final class RequestSendAbuseCallable implements Callable {
    private final int arg$1;

    private RequestSendAbuseCallable(int i) {
        this.arg$1 = i;
    }

    private static Callable get$Lambda(int i) {
        return new RequestSendAbuseCallable(i);
    }

    public static Callable lambdaFactory$(int i) {
        return new RequestSendAbuseCallable(i);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Exceptions from the target are not wrapped, so callers catch the original type.
            return Request.sendAbuseBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
