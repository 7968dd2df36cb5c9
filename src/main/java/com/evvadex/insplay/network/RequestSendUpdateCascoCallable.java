/*
 * Captures eleven values for a later static call to Request.sendUpdateCascoBody. lambdaFactory$
 * stores them, and each time call() runs it passes all eleven along.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendUpdateCascoCallable implements Callable {
    private final int arg$1;
    /**
     * Fields are listed sorted by name, so arg$10 and arg$11 (the fifth String and the long)
     * appear before arg$2. The numeric suffix, not the declaration order, gives each value's
     * argument position.
     */
    private final String arg$10;
    private final long arg$11;
    private final int arg$2;
    private final int arg$3;
    private final int arg$4;
    private final int arg$5;
    private final String arg$6;
    private final String arg$7;
    private final String arg$8;
    private final String arg$9;

    /**
     * Five ints, five strings, then one long; keep this order identical in lambdaFactory$ and
     * sendUpdateCascoBody.
     */
    private RequestSendUpdateCascoCallable(int i, int i2, int i3, int i4, int i5, String str, String str2, String str3, String str4, String str5, long j) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = i3;
        this.arg$4 = i4;
        this.arg$5 = i5;
        this.arg$6 = str;
        this.arg$7 = str2;
        this.arg$8 = str3;
        this.arg$9 = str4;
        this.arg$10 = str5;
        this.arg$11 = j;
    }

    public static Callable lambdaFactory$(int i, int i2, int i3, int i4, int i5, String str, String str2, String str3, String str4, String str5, long j) {
        return new RequestSendUpdateCascoCallable(i, i2, i3, i4, i5, str, str2, str3, str4, str5, j);
    }

    @LambdaForm$Hidden
    public Object call() {
        // There is no try block here, so this compiles only because sendUpdateCascoBody declares
        // no checked exceptions. arg$1 through arg$11 are passed by their numeric suffix.
        return Request.sendUpdateCascoBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11);
    }
}
