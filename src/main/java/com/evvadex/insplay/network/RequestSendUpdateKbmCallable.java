/*
 * Stores two ints and five Strings for a deferred static call to Request.sendUpdateKbmBody.
 * lambdaFactory$ builds the object, and call() sends the request with those fixed values.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendUpdateKbmCallable implements Callable {
    private final int arg$1;
    private final int arg$2;
    private final String arg$3;
    private final String arg$4;
    private final String arg$5;
    private final String arg$6;
    private final String arg$7;

    private RequestSendUpdateKbmCallable(int i, int i2, String str, String str2, String str3, String str4, String str5) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = str;
        this.arg$4 = str2;
        this.arg$5 = str3;
        this.arg$6 = str4;
        this.arg$7 = str5;
    }

    /**
     * This is the only non-private way to build the object. Its parameter order must match both
     * the constructor and sendUpdateKbmBody.
     */
    public static Callable lambdaFactory$(int i, int i2, String str, String str2, String str3, String str4, String str5) {
        return new RequestSendUpdateKbmCallable(i, i2, str, str2, str3, str4, str5);
    }

    /**
     * call() has neither a throws clause nor a try block, so sendUpdateKbmBody must declare no
     * checked exceptions for this to compile.
     */
    @LambdaForm$Hidden
    public Object call() {
        // Passes all seven values to sendUpdateKbmBody in creation order; adjacent strings
        // can be swapped without any compile error.
        return Request.sendUpdateKbmBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7);
    }
}
