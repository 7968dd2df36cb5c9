/*
 * Lets a String be mapped through a bound Request: apply casts its argument, hands it to
 * sendCardCodeTempWithBody and returns that result as an Object.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendCardCodeTempFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendCardCodeTempFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            return this.arg$1.sendCardCodeTempWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendCardCodeTempFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendCardCodeTempFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred at the call site and erased at run time, so this cast checks nothing and
        // the original throwable, checked or not, leaves unchanged.
        throw (T) thrown;
    }
}
