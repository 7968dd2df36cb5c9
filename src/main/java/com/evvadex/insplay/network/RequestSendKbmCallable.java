/*
 * Defers a call to the static Request.sendKbmBody until call() runs and returns its result; every
 * invocation reuses the same captured values, and exceptions from sendKbmBody escape unwrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that holds six Strings and passes them, in capture order, to Request.sendKbmBody
 * on every call().
 */
final class RequestSendKbmCallable implements Callable {
    private final String arg$1;
    private final String arg$2;
    private final String arg$3;
    private final String arg$4;
    private final String arg$5;
    private final String arg$6;

    /**
     * Each parameter goes to the field in the same position; since all six are Strings, swapping
     * two here would silently swap arguments to sendKbmBody without any compiler error.
     */
    private RequestSendKbmCallable(String str, String str2, String str3, String str4, String str5, String str6) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = str3;
        this.arg$4 = str4;
        this.arg$5 = str5;
        this.arg$6 = str6;
    }

    private static Callable get$Lambda(String str, String str2, String str3, String str4, String str5, String str6) {
        return new RequestSendKbmCallable(str, str2, str3, str4, str5, str6);
    }

    public static Callable lambdaFactory$(String str, String str2, String str3, String str4, String str5, String str6) {
        return new RequestSendKbmCallable(str, str2, str3, str4, str5, str6);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return Request.sendKbmBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6);
        } catch (Throwable undeclared$) {
            // rethrow$ throws before returning, so this throw is never reached; it only lets
            // call() compile without a return.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
