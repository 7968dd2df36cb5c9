/*
 * Keeps one int and calls Request.sendOneOrderBody with it when call() runs, so the call can be
 * scheduled instead of run at construction.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendOneOrderCallable implements Callable {
    private final /* synthetic */ int arg$1;

    private /* synthetic */ RequestSendOneOrderCallable(int i) {
        this.arg$1 = i;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return Request.sendOneOrderBody(this.arg$1);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(int i) {
        return new RequestSendOneOrderCallable(i);
    }

    public static /* synthetic */ Callable lambdaFactory$(int i) {
        return new RequestSendOneOrderCallable(i);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Erased to Throwable at run time, this cast cannot fail, so the caught throwable is
        // thrown again as itself.
        throw (T) thrown;
    }
}
