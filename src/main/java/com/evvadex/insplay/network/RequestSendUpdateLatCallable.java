/*
 * Defers a static call to Request.sendUpdateLatBody with two ints, nine Strings and a long.
 * lambdaFactory$ builds the holder and call() sends the values, with rethrow$ letting any checked
 * failure escape unwrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that holds twelve values fixed at creation. Each call() passes them, in capture order,
 * to Request.sendUpdateLatBody, and the same values are reused on every call.
 */
final class RequestSendUpdateLatCallable implements Callable {
    /**
     * Fields appear sorted by name, so arg$10, arg$11 and arg$12 come before arg$2. The suffix,
     * not the declaration order, gives each value's argument position.
     */
    private final int arg$1;
    private final String arg$10;
    private final String arg$11;
    private final long arg$12;
    private final int arg$2;
    private final String arg$3;
    private final String arg$4;
    private final String arg$5;
    private final String arg$6;
    private final String arg$7;
    private final String arg$8;
    private final String arg$9;

    /**
     * With nine String parameters in a row, any swap among str through str9 compiles without error
     * and passes values in the wrong slots. Keep this signature, lambdaFactory$ and
     * sendUpdateLatBody aligned.
     */
    private RequestSendUpdateLatCallable(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, long j) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = str;
        this.arg$4 = str2;
        this.arg$5 = str3;
        this.arg$6 = str4;
        this.arg$7 = str5;
        this.arg$8 = str6;
        this.arg$9 = str7;
        this.arg$10 = str8;
        this.arg$11 = str9;
        this.arg$12 = j;
    }

    /**
     * Builds the same object as lambdaFactory$, but it is private, so outside code goes through
     * lambdaFactory$.
     */
    private static Callable get$Lambda(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, long j) {
        return new RequestSendUpdateLatCallable(i, i2, str, str2, str3, str4, str5, str6, str7, str8, str9, j);
    }

    public static Callable lambdaFactory$(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, long j) {
        return new RequestSendUpdateLatCallable(i, i2, str, str2, str3, str4, str5, str6, str7, str8, str9, j);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // The long from the constructor's last parameter travels as arg$12 and is the last
            // argument in the call.
            return Request.sendUpdateLatBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through call()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
