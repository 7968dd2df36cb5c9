/*
 * Holds five ints and seven Strings and, each time call() runs, passes them to the static
 * Request.sendUpdateOsagoBody and returns its result as a plain Object. Callers can only get an
 * instance through lambdaFactory$, because the constructor is private.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendUpdateOsagoCallable implements Callable {
    /**
     * Each field's number is its constructor position, not its place in this list: arg$1 to arg$5
     * are i to i5, and arg$6 to arg$12 are str to str7.
     */
    private final int arg$1;
    private final String arg$10;
    private final String arg$11;
    private final String arg$12;
    private final int arg$2;
    private final int arg$3;
    private final int arg$4;
    private final int arg$5;
    private final String arg$6;
    private final String arg$7;
    private final String arg$8;
    private final String arg$9;

    /**
     * Five ints then seven strings; the factory, constructor and sendUpdateOsagoBody must
     * agree on this order, since neighbours of one type swap silently.
     */
    private RequestSendUpdateOsagoCallable(int i, int i2, int i3, int i4, int i5, String str, String str2, String str3, String str4, String str5, String str6, String str7) {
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
        this.arg$11 = str6;
        this.arg$12 = str7;
    }

    public static Callable lambdaFactory$(int i, int i2, int i3, int i4, int i5, String str, String str2, String str3, String str4, String str5, String str6, String str7) {
        return new RequestSendUpdateOsagoCallable(i, i2, i3, i4, i5, str, str2, str3, str4, str5, str6, str7);
    }

    @LambdaForm$Hidden
    public Object call() {
        // There is no catch here, so anything sendUpdateOsagoBody throws leaves call() unchanged.
        // The caller must cast the result.
        return Request.sendUpdateOsagoBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12);
    }
}
