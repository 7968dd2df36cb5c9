/*
 * Turns a bound Request into a Function whose apply forwards a String to sendOneSumWithBody and
 * returns what that method returns.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendOneSumFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendOneSumFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // The cast and the delegate both run inside the try, so a ClassCastException or any
            // checked exception reaches the caller as the original object.
            return this.arg$1.sendOneSumWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendOneSumFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendOneSumFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
