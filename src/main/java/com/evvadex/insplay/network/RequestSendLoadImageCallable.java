package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable with three ints for Request.sendLoadImageBody; being primitives, they are fixed
 * when the factory runs.
 */
final /* synthetic */ class RequestSendLoadImageCallable implements Callable {
    private final int arg$1;
    private final int arg$2;
    private final int arg$3;

    private RequestSendLoadImageCallable(int i, int i2, int i3) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = i3;
    }

    public static Callable lambdaFactory$(int i, int i2, int i3) {
        return new RequestSendLoadImageCallable(i, i2, i3);
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request.sendLoadImageBody(this.arg$1, this.arg$2, this.arg$3);
    }
}
