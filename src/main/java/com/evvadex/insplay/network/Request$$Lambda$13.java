package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable holding two strings; factory argument order must match the parameters of
 * Request._lambda$sendAddFriend$12.
 */
final /* synthetic */ class Request$$Lambda$13 implements Callable {
    private final String arg$1;
    private final String arg$2;

    private Request$$Lambda$13(String str, String str2) {
        this.arg$1 = str;
        this.arg$2 = str2;
    }

    public static Callable lambdaFactory$(String str, String str2) {
        return new Request$$Lambda$13(str, str2);
    }

    @LambdaForm$Hidden
    public Object call() {
        return Request._lambda$sendAddFriend$12(this.arg$1, this.arg$2);
    }
}
