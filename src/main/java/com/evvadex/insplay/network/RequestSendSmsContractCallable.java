/*
 * Holds two ints and calls Request.sendSmsContractBody with them only when call() runs. It returns
 * the result as an Object and lets any Throwable pass out unwrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendSmsContractCallable implements Callable {
    private final /* synthetic */ int arg$1;
    private final /* synthetic */ int arg$2;

    private /* synthetic */ RequestSendSmsContractCallable(int i, int i2) {
        this.arg$1 = i;
        this.arg$2 = i2;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // The two ints keep the factory's order, so lambdaFactory$(10, 20) becomes
            // sendSmsContractBody(10, 20). Swapping them at a call site is not a type error.
            return Request.sendSmsContractBody(this.arg$1, this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(int i, int i2) {
        return new RequestSendSmsContractCallable(i, i2);
    }

    public static /* synthetic */ Callable lambdaFactory$(int i, int i2) {
        return new RequestSendSmsContractCallable(i, i2);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
