package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable holding two Strings and a long for Request.sendNameBody. The values are fixed at
 * construction, so a caller reassigning its own variables later has no effect here.
 */
final /* synthetic */ class RequestSendNameCallable implements Callable {
    private final String arg$1;
    private final String arg$2;
    private final long arg$3;

    private RequestSendNameCallable(String str, String str2, long j) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = j;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return Request.sendNameBody(this.arg$1, this.arg$2, this.arg$3);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Callable get$Lambda(String str, String str2, long j) {
        return new RequestSendNameCallable(str, str2, j);
    }

    public static Callable lambdaFactory$(String str, String str2, long j) {
        return new RequestSendNameCallable(str, str2, j);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The return type only lets callers write "throw rethrow$(...)". This method never returns
        // normally.
        throw (T) thrown;
    }
}
