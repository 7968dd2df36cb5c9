/*
 * Stores two ints and replays them into Request.sendCardSumBody when call() is invoked, so the
 * caller decides when, and on which thread, that method runs.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCardSumCallable implements Callable {
    private final /* synthetic */ int arg$1;
    private final /* synthetic */ int arg$2;

    private /* synthetic */ RequestSendCardSumCallable(int i, int i2) {
        this.arg$1 = i;
        this.arg$2 = i2;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // arg$1 and arg$2 keep the factory's argument order, so lambdaFactory$(3, 4) leads to
            // sendCardSumBody(3, 4).
            return Request.sendCardSumBody(this.arg$1, this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(int i, int i2) {
        return new RequestSendCardSumCallable(i, i2);
    }

    /**
     * A fresh instance is made on each call, so two pending calls never share captured values.
     */
    public static /* synthetic */ Callable lambdaFactory$(int i, int i2) {
        return new RequestSendCardSumCallable(i, i2);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
