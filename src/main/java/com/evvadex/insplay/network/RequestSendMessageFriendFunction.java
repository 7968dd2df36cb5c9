/*
 * Adapts Request.sendMessageFriendWithBody to an RxJava Function. An int fixed at creation and
 * each incoming String become the call's two arguments, and the method runs on the Request
 * captured here.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final class RequestSendMessageFriendFunction implements Function {
    private final Request arg$1;
    private final int arg$2;

    private RequestSendMessageFriendFunction(Request request, int i) {
        this.arg$1 = request;
        this.arg$2 = i;
    }

    private static Function get$Lambda(Request request, int i) {
        return new RequestSendMessageFriendFunction(request, i);
    }

    public static Function lambdaFactory$(Request request, int i) {
        return new RequestSendMessageFriendFunction(request, i);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // The captured int goes first and the mapped value second. A non-String input fails
            // the cast with ClassCastException, while null passes the cast and reaches the method.
            return this.arg$1.sendMessageFriendWithBody(this.arg$2, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through apply()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
