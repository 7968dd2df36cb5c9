/*
 * Captures two ints and two Strings and, once call() is invoked, passes them to
 * Request.sendOneSumBody in constructor order and returns its result. Failures from that method
 * leave call() unwrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendOneSumCallable implements Callable {
    private final /* synthetic */ int arg$1;
    private final /* synthetic */ int arg$2;
    private final /* synthetic */ String arg$3;
    private final /* synthetic */ String arg$4;

    private /* synthetic */ RequestSendOneSumCallable(int i, int i2, String str, String str2) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = str;
        this.arg$4 = str2;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // The order is int, int, String, String. lambdaFactory$(1, 2, "x", "y") stores arg$1=1
            // through arg$4="y" and leads to sendOneSumBody(1, 2, "x", "y"). Either pair, the ints
            // or the Strings, could be swapped at a call site without a type error.
            return Request.sendOneSumBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(int i, int i2, String str, String str2) {
        return new RequestSendOneSumCallable(i, i2, str, str2);
    }

    public static /* synthetic */ Callable lambdaFactory$(int i, int i2, String str, String str2) {
        return new RequestSendOneSumCallable(i, i2, str, str2);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
