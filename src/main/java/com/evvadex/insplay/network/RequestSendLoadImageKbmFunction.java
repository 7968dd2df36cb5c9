package com.evvadex.insplay.network;

import io.reactivex.functions.Function;

import java.io.File;
import java.lang.invoke.LambdaForm$Hidden;

/**
 * Function bound to one Request and one File. Each String it receives is passed, together with
 * that File, to sendLoadImageKbmWithBody on the Request.
 */
final /* synthetic */ class RequestSendLoadImageKbmFunction implements Function {
    private final Request arg$1;
    private final File arg$2;

    private RequestSendLoadImageKbmFunction(Request request, File file) {
        this.arg$1 = request;
        this.arg$2 = file;
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object obj) {
        // A non-String input fails the cast with ClassCastException. A null input passes the cast
        // and reaches the Request method.
        try {
            return this.arg$1.sendLoadImageKbmWithBody(this.arg$2, (String) obj);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static Function get$Lambda(Request request, File file) {
        return new RequestSendLoadImageKbmFunction(request, file);
    }

    public static Function lambdaFactory$(Request request, File file) {
        return new RequestSendLoadImageKbmFunction(request, file);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
