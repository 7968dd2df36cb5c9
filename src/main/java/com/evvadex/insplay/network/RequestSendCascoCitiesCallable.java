/*
 * Wraps the no-argument static Request.sendCascoCitiesBody as a Callable.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCascoCitiesCallable implements Callable {
    /**
     * Holds no fields, so one object created at class load serves every lambdaFactory$ call.
     */
    private static final RequestSendCascoCitiesCallable instance = new RequestSendCascoCitiesCallable();

    private RequestSendCascoCitiesCallable() {
    }

    public static Callable lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request.sendCascoCitiesBody();
    }
}
