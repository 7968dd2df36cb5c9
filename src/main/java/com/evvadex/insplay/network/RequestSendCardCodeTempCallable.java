/*
 * Captures an int, a String and an int, and defers Request.sendCardCodeTempBody until call() runs,
 * passing them back in constructor order. A Throwable thrown by that method leaves call() as
 * itself.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCardCodeTempCallable implements Callable {
    private final /* synthetic */ int arg$1;
    /**
     * The String sits between the two ints, and both the constructor and call() keep that middle
     * position; using the fields in another order would shift the arguments.
     */
    private final /* synthetic */ String arg$2;
    private final /* synthetic */ int arg$3;

    private /* synthetic */ RequestSendCardCodeTempCallable(int i, String str, int i2) {
        this.arg$1 = i;
        this.arg$2 = str;
        this.arg$3 = i2;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return Request.sendCardCodeTempBody(this.arg$1, this.arg$2, this.arg$3);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(int i, String str, int i2) {
        return new RequestSendCardCodeTempCallable(i, str, i2);
    }

    public static /* synthetic */ Callable lambdaFactory$(int i, String str, int i2) {
        return new RequestSendCardCodeTempCallable(i, str, i2);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
