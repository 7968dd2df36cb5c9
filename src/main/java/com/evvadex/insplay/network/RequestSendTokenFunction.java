/*
 * Binds a Request and maps each String handed to apply onto that Request's sendTokenWithBody,
 * passing the result back as an Object.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendTokenFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendTokenFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // A non-String argument fails the cast with ClassCastException, while null passes
            // through to the delegate; a failure in either step surfaces unwrapped.
            return this.arg$1.sendTokenWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendTokenFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendTokenFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
