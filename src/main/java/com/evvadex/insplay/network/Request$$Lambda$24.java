package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class Request$$Lambda$24 implements Function {
    private final Request arg$1;

    private Request$$Lambda$24(Request request) {
        this.arg$1 = request;
    }

    public static Function lambdaFactory$(Request request) {
        return new Request$$Lambda$24(request);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // Incoming value is cast to String; other types throw before _lambda$sendUpdateCasco$23 is
        // called.
        return this.arg$1._lambda$sendUpdateCasco$23((String) obj);
    }
}
