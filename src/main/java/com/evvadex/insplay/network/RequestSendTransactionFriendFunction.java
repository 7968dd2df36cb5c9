package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Function bound to a Request. apply() passes each incoming value to that instance's
 * sendTransactionFriendWithBody.
 */
final class RequestSendTransactionFriendFunction implements Function {
    private final Request arg$1;

    private RequestSendTransactionFriendFunction(Request request) {
        this.arg$1 = request;
    }

    private static Function get$Lambda(Request request) {
        return new RequestSendTransactionFriendFunction(request);
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendTransactionFriendFunction(request);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // Null passes the cast. Any non-String value throws ClassCastException before the
            // target runs.
            return this.arg$1.sendTransactionFriendWithBody((String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through apply()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
