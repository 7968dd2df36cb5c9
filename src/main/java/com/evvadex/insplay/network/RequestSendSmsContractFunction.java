/*
 * Wraps a Request for use as an io.reactivex Function: apply casts its input to String and returns
 * the result of that Request's sendSmsContractWithBody.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendSmsContractFunction implements Function {
    private final /* synthetic */ Request arg$1;

    private /* synthetic */ RequestSendSmsContractFunction(Request request) {
        this.arg$1 = request;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // If the Request captured by lambdaFactory$ was null, this dereference throws
            // NullPointerException, which leaves apply unchanged through rethrow$.
            return this.arg$1.sendSmsContractWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Function get$Lambda(Request request) {
        return new RequestSendSmsContractFunction(request);
    }

    public static /* synthetic */ Function lambdaFactory$(Request request) {
        return new RequestSendSmsContractFunction(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
