package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that keeps one string and hands it to Request.sendAuthBody each time call runs.
 */
final /* synthetic */ class RequestSendAuthCallable implements Callable {
    private final String arg$1;

    private RequestSendAuthCallable(String str) {
        this.arg$1 = str;
    }

    public static Callable lambdaFactory$(String str) {
        return new RequestSendAuthCallable(str);
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request.sendAuthBody(this.arg$1);
    }
}
