package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable holding three Strings and a long. call() passes them in constructor order, str to str3
 * and then j, to Request.sendUpdateProfileBody.
 */
final /* synthetic */ class RequestSendUpdateProfileCallable implements Callable {
    private final String arg$1;
    private final String arg$2;
    private final String arg$3;
    private final long arg$4;

    private RequestSendUpdateProfileCallable(String str, String str2, String str3, long j) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = str3;
        this.arg$4 = j;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // Checked exceptions are not wrapped, so callers see the original exception type.
        try {
            return Request.sendUpdateProfileBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Callable get$Lambda(String str, String str2, String str3, long j) {
        return new RequestSendUpdateProfileCallable(str, str2, str3, j);
    }

    public static Callable lambdaFactory$(String str, String str2, String str3, long j) {
        return new RequestSendUpdateProfileCallable(str, str2, str3, j);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
