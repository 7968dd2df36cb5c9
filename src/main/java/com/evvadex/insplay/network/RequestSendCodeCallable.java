package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures two Strings and forwards them, in that order, to
 * Request.sendCodeBody each time call() runs.
 */
final class RequestSendCodeCallable implements Callable {
    private final String arg$1;
    private final String arg$2;

    private RequestSendCodeCallable(String str, String str2) {
        this.arg$1 = str;
        this.arg$2 = str2;
    }

    private static Callable get$Lambda(String str, String str2) {
        return new RequestSendCodeCallable(str, str2);
    }

    public static Callable lambdaFactory$(String str, String str2) {
        return new RequestSendCodeCallable(str, str2);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Exceptions from the target leave call() as they are, not wrapped, so callers see the
            // original type.
            return Request.sendCodeBody(this.arg$1, this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
