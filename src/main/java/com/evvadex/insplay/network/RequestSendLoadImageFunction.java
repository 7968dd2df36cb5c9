/*
 * Binds a Request and a File so each String emitted upstream becomes a sendLoadImageWithBody call
 * on that Request, with the File passed first.
 */
package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.io.File;
import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class RequestSendLoadImageFunction implements Function {
    private final File file;
    private final Request request;

    private RequestSendLoadImageFunction(Request request, File file) {
        this.request = request;
        this.file = file;
    }

    public static Function lambdaFactory$(Request request, File file) {
        return new RequestSendLoadImageFunction(request, file);
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // A non-String input throws ClassCastException here; null passes through.
        return this.request.sendLoadImageWithBody(this.file, (String) obj);
    }
}
