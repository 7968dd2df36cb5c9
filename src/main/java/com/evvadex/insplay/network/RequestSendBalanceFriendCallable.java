package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures one String and passes it to Request.sendBalanceFriendBody on every
 * call().
 */
final class RequestSendBalanceFriendCallable implements Callable {
    private final String arg$1;

    private RequestSendBalanceFriendCallable(String str) {
        this.arg$1 = str;
    }

    private static Callable get$Lambda(String str) {
        return new RequestSendBalanceFriendCallable(str);
    }

    public static Callable lambdaFactory$(String str) {
        return new RequestSendBalanceFriendCallable(str);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Checked exceptions from the target pass through call() without wrapping.
            return Request.sendBalanceFriendBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
