package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable holding two strings; factory argument order must match the parameters of
 * Request.sendAddFriendBody.
 */
final /* synthetic */ class RequestSendAddFriendCallable implements Callable {
    private final String arg$1;
    private final String arg$2;

    private RequestSendAddFriendCallable(String str, String str2) {
        this.arg$1 = str;
        this.arg$2 = str2;
    }

    public static Callable lambdaFactory$(String str, String str2) {
        return new RequestSendAddFriendCallable(str, str2);
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request.sendAddFriendBody(this.arg$1, this.arg$2);
    }
}
