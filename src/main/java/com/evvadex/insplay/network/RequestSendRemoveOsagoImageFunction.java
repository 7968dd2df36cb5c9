/*
 * An RxJava Function bound to one Request. Each String it receives is handed to that Request's
 * sendRemoveOsagoImageWithBody, and the return value becomes the output.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendRemoveOsagoImageFunction implements Function {
    private final Request arg$1;

    private RequestSendRemoveOsagoImageFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // A non-String input fails at the cast with ClassCastException. Any exception thrown
            // inside the call passes up through rethrow$ without wrapping.
            return this.arg$1.sendRemoveOsagoImageWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Function get$Lambda(Request request) {
        return new RequestSendRemoveOsagoImageFunction(request);
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendRemoveOsagoImageFunction(request);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
