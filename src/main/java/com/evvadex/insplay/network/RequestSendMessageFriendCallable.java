package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures one String for Request.sendMessageFriendBody and passes it
 * unchanged on each call().
 */
final class RequestSendMessageFriendCallable implements Callable {
    private final String arg$1;

    private RequestSendMessageFriendCallable(String str) {
        this.arg$1 = str;
    }

    private static Callable get$Lambda(String str) {
        return new RequestSendMessageFriendCallable(str);
    }

    public static Callable lambdaFactory$(String str) {
        return new RequestSendMessageFriendCallable(str);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Whatever the target throws, checked or not, leaves call() unchanged.
            return Request.sendMessageFriendBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
