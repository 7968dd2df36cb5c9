/*
 * Stores three Strings and, when call() runs, forwards them in the same order to
 * Request.sendTokenBody and returns whatever it produces. Any Throwable from that method leaves
 * call() unwrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendTokenCallable implements Callable {
    private final /* synthetic */ String arg$1;
    private final /* synthetic */ String arg$2;
    private final /* synthetic */ String arg$3;

    private /* synthetic */ RequestSendTokenCallable(String str, String str2, String str3) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = str3;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // All three parameters share one type, so only position tells them apart.
            // lambdaFactory$("a", "b", "c") leads to sendTokenBody("a", "b", "c"), and a swap at a
            // call site raises no type error.
            return Request.sendTokenBody(this.arg$1, this.arg$2, this.arg$3);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(String str, String str2, String str3) {
        return new RequestSendTokenCallable(str, str2, str3);
    }

    public static /* synthetic */ Callable lambdaFactory$(String str, String str2, String str3) {
        return new RequestSendTokenCallable(str, str2, str3);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
