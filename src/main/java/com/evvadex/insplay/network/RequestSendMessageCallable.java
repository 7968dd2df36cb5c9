package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures a single String and calls Request.sendMessageBody with it on every
 * call(). The captured value never changes.
 */
final class RequestSendMessageCallable implements Callable {
    private final String arg$1;

    private RequestSendMessageCallable(String str) {
        this.arg$1 = str;
    }

    private static Callable get$Lambda(String str) {
        return new RequestSendMessageCallable(str);
    }

    public static Callable lambdaFactory$(String str) {
        return new RequestSendMessageCallable(str);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Checked exceptions from the target escape call() unwrapped.
            return Request.sendMessageBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
