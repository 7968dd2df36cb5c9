package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable that runs Request.sendLoadImageKbmBody with three int values fixed when the
 * factory was called. Nothing outside the object is read when call() runs.
 */
final /* synthetic */ class RequestSendLoadImageKbmCallable implements Callable {
    private final int arg$1;
    private final int arg$2;
    private final int arg$3;

    private RequestSendLoadImageKbmCallable(int i, int i2, int i3) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = i3;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // Any Throwable from that method, checked or not, leaves call() unchanged and unwrapped.
        try {
            return Request.sendLoadImageKbmBody(this.arg$1, this.arg$2, this.arg$3);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Callable get$Lambda(int i, int i2, int i3) {
        return new RequestSendLoadImageKbmCallable(i, i2, i3);
    }

    public static Callable lambdaFactory$(int i, int i2, int i3) {
        return new RequestSendLoadImageKbmCallable(i, i2, i3);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
