package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendAddFriendFunction implements Function {
    private final Request arg$1;

    private RequestSendAddFriendFunction(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new RequestSendAddFriendFunction(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // The value is cast to String, so any other type throws ClassCastException before
        // sendAddFriendWithBody runs.
        return this.arg$1.sendAddFriendWithBody((String) obj);
    }
}
