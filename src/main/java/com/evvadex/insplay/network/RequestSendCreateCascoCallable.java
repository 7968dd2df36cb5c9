package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable keeping one string; every call repeats the same Request.sendCreateCascoBody
 * invocation with it.
 */
final /* synthetic */ class RequestSendCreateCascoCallable implements Callable {
    private final String arg$1;

    private RequestSendCreateCascoCallable(String str) {
        this.arg$1 = str;
    }

    public static Callable lambdaFactory$(String str) {
        return new RequestSendCreateCascoCallable(str);
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request.sendCreateCascoBody(this.arg$1);
    }
}
