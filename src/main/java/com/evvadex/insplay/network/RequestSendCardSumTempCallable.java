/*
 * Defers Request.sendCardSumTempBody, with a captured String and int, until call() runs, and
 * returns its result unchanged as an Object.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCardSumTempCallable implements Callable {
    private final /* synthetic */ String arg$1;
    private final /* synthetic */ int arg$2;

    private /* synthetic */ RequestSendCardSumTempCallable(String str, int i) {
        this.arg$1 = str;
        this.arg$2 = i;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Here the String comes first and the int second, the reverse of the CardCodeTemp
            // wrapper's leading int. The fields mirror that order, so ("a", 2) becomes
            // sendCardSumTempBody("a", 2).
            return Request.sendCardSumTempBody(this.arg$1, this.arg$2);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(String str, int i) {
        return new RequestSendCardSumTempCallable(str, i);
    }

    public static /* synthetic */ Callable lambdaFactory$(String str, int i) {
        return new RequestSendCardSumTempCallable(str, i);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
