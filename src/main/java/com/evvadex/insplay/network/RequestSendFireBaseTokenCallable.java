package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures one String and passes it to Request.sendFireBaseTokenBody on every
 * call().
 */
final class RequestSendFireBaseTokenCallable implements Callable {
    private final String arg$1;

    private RequestSendFireBaseTokenCallable(String str) {
        this.arg$1 = str;
    }

    private static Callable get$Lambda(String str) {
        return new RequestSendFireBaseTokenCallable(str);
    }

    public static Callable lambdaFactory$(String str) {
        return new RequestSendFireBaseTokenCallable(str);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Checked exceptions from the target pass through call() without wrapping.
            return Request.sendFireBaseTokenBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
