package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures a String and an int and forwards both to
 * Request.sendTransactionPhoneBody on every call().
 */
final class RequestSendTransactionPhoneCallable implements Callable {
    private final String arg$1;
    private final int arg$2;

    private RequestSendTransactionPhoneCallable(String str, int i) {
        this.arg$1 = str;
        this.arg$2 = i;
    }

    private static Callable get$Lambda(String str, int i) {
        return new RequestSendTransactionPhoneCallable(str, i);
    }

    public static Callable lambdaFactory$(String str, int i) {
        return new RequestSendTransactionPhoneCallable(str, i);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // The String goes first and the int second, matching the constructor order. Target
            // exceptions leave call() unwrapped.
            return Request.sendTransactionPhoneBody(this.arg$1, this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
