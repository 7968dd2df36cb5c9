package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that captures three ints and forwards them, in capture order, to
 * Request.sendTransactionCodeFriendBody on every call().
 */
final class RequestSendTransactionCodeFriendCallable implements Callable {
    private final int arg$1;
    private final int arg$2;
    private final int arg$3;

    private RequestSendTransactionCodeFriendCallable(int i, int i2, int i3) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = i3;
    }

    private static Callable get$Lambda(int i, int i2, int i3) {
        return new RequestSendTransactionCodeFriendCallable(i, i2, i3);
    }

    public static Callable lambdaFactory$(int i, int i2, int i3) {
        return new RequestSendTransactionCodeFriendCallable(i, i2, i3);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // All three values share one type, so any reordering compiles but passes them to the
            // wrong parameters. Target exceptions stay unwrapped.
            return Request.sendTransactionCodeFriendBody(this.arg$1, this.arg$2, this.arg$3);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
