package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Holds no state, so one shared instance is created once and returned by every lambdaFactory$
 * call.
 */
final /* synthetic */ class Request$$Lambda$11 implements Callable {
    private static final Request$$Lambda$11 instance = new Request$$Lambda$11();

    private Request$$Lambda$11() {
    }

    public static Callable lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request._lambda$sendCascoCities$10();
    }
}
