/*
 * Supplies a Callable that runs Request.sendCitiesBody with no arguments when called and returns
 * its result. It captures no state, so one shared instance is handed out.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCitiesCallable implements Callable {
    /**
     * Created once when the class initializes; lambdaFactory$ returns this same object on every
     * call.
     */
    private static final /* synthetic */ RequestSendCitiesCallable instance = new RequestSendCitiesCallable();

    private /* synthetic */ RequestSendCitiesCallable() {
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            return Request.sendCitiesBody();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public static /* synthetic */ Callable lambdaFactory$() {
        return instance;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
