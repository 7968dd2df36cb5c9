/*
 * Adapts a captured Request into an io.reactivex Function: apply casts its input to String and
 * returns the value of sendTransactionCodeFriendWithBody on that Request.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendTransactionCodeFriendFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendTransactionCodeFriendFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // Any exception raised by the cast or the call, checked or unchecked, is caught as
            // Throwable and rethrown as the same object, never wrapped.
            return this.arg$1.sendTransactionCodeFriendWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendTransactionCodeFriendFunction(request);
    }

    /**
     * Each call returns a new instance bound to the given Request.
     */
    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendTransactionCodeFriendFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
