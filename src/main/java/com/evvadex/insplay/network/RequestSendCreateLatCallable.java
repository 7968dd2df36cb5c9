package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable with one captured String, passed to Request.sendCreateLatBody. A null String is
 * stored and forwarded as it is.
 */
final /* synthetic */ class RequestSendCreateLatCallable implements Callable {
    private final String arg$1;

    private RequestSendCreateLatCallable(String str) {
        this.arg$1 = str;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Checked exceptions from that method escape call() unwrapped.
            return Request.sendCreateLatBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Callable get$Lambda(String str) {
        return new RequestSendCreateLatCallable(str);
    }

    public static Callable lambdaFactory$(String str) {
        return new RequestSendCreateLatCallable(str);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
