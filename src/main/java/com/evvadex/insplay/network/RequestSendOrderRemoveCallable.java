package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable with one captured int, handed to Request.sendOrderRemoveBody. Repeated calls
 * reuse that same value.
 */
final /* synthetic */ class RequestSendOrderRemoveCallable implements Callable {
    private final int arg$1;

    private RequestSendOrderRemoveCallable(int i) {
        this.arg$1 = i;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // Checked exceptions from that method escape call() unwrapped.
        try {
            return Request.sendOrderRemoveBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Callable get$Lambda(int i) {
        return new RequestSendOrderRemoveCallable(i);
    }

    public static Callable lambdaFactory$(int i) {
        return new RequestSendOrderRemoveCallable(i);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
