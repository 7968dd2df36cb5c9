/*
 * Packages five long values and one double as a Callable that, when invoked, calls the static
 * Request.sendCountOsagoBody with them and returns its result.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCountOsagoCallable implements Callable {
    private final long arg$1;
    private final long arg$2;
    private final long arg$3;
    private final long arg$4;
    private final long arg$5;
    private final double arg$6;

    /**
     * Primitives are copied here, so later changes to the caller's variables never reach call(),
     * and repeated calls reuse identical values.
     */
    private RequestSendCountOsagoCallable(long j, long j2, long j3, long j4, long j5, double d) {
        this.arg$1 = j;
        this.arg$2 = j2;
        this.arg$3 = j3;
        this.arg$4 = j4;
        this.arg$5 = j5;
        this.arg$6 = d;
    }

    public static Callable lambdaFactory$(long j, long j2, long j3, long j4, long j5, double d) {
        return new RequestSendCountOsagoCallable(j, j2, j3, j4, j5, d);
    }

    @LambdaForm$Hidden
    public Object call() {
        // Values go to sendCountOsagoBody in factory order; keep both parameter lists
        // aligned.
        return Request.sendCountOsagoBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6);
    }
}
