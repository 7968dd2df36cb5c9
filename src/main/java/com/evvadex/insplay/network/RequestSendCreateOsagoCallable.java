package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable holding two ints and a string, passed to Request.sendCreateOsagoBody on every
 * call in the given order.
 */
final /* synthetic */ class RequestSendCreateOsagoCallable implements Callable {
    private final int arg$1;
    private final int arg$2;
    private final String arg$3;

    private RequestSendCreateOsagoCallable(int i, int i2, String str) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = str;
    }

    public static Callable lambdaFactory$(int i, int i2, String str) {
        return new RequestSendCreateOsagoCallable(i, i2, str);
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request.sendCreateOsagoBody(this.arg$1, this.arg$2, this.arg$3);
    }
}
