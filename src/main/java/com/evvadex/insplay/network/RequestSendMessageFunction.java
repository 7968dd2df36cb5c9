/*
 * Binds a Request and an int so that an RxJava stream can map each String it receives through that
 * Request's sendMessageWithBody, with the int as the leading argument.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final class RequestSendMessageFunction implements Function {
    private final Request arg$1;
    private final int arg$2;

    private RequestSendMessageFunction(Request request, int i) {
        this.arg$1 = request;
        this.arg$2 = i;
    }

    private static Function get$Lambda(Request request, int i) {
        return new RequestSendMessageFunction(request, i);
    }

    public static Function lambdaFactory$(Request request, int i) {
        return new RequestSendMessageFunction(request, i);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        try {
            // Whatever sendMessageWithBody returns becomes the mapped value. Checked exceptions
            // from it reach the stream through rethrow$ without wrapping.
            return this.arg$1.sendMessageWithBody(this.arg$2, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through apply()
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
