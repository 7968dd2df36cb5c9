/*
 * Wraps the no-argument static Request.sendCreateTOBody as a Callable; any exception from it
 * escapes call() unwrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCreateTOCallable implements Callable {
    private static final RequestSendCreateTOCallable instance = new RequestSendCreateTOCallable();

    private RequestSendCreateTOCallable() {
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return Request.sendCreateTOBody();
        } catch (Throwable undeclared$) {
            // rethrow$ throws before it can return, so this throw never runs; it only tells the
            // compiler call() cannot fall through without a return value.
            throw rethrow$(undeclared$);
        }
    }

    public static Callable lambdaFactory$() {
        return instance;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
