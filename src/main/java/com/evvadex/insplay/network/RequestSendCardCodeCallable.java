/*
 * Holds three int values and, when call() runs, passes them in the same order to
 * Request.sendCardCodeBody, so the work waits until the caller invokes it.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCardCodeCallable implements Callable {
    private final /* synthetic */ int arg$1;
    private final /* synthetic */ int arg$2;
    private final /* synthetic */ int arg$3;

    private /* synthetic */ RequestSendCardCodeCallable(int i, int i2, int i3) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = i3;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Argument order matters: arg$1, arg$2 and arg$3 match the constructor's i, i2 and i3,
            // so a factory call with (5, 7, 9) becomes sendCardCodeBody(5, 7, 9).
            return Request.sendCardCodeBody(this.arg$1, this.arg$2, this.arg$3);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(int i, int i2, int i3) {
        return new RequestSendCardCodeCallable(i, i2, i3);
    }

    public static /* synthetic */ Callable lambdaFactory$(int i, int i2, int i3) {
        return new RequestSendCardCodeCallable(i, i2, i3);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
