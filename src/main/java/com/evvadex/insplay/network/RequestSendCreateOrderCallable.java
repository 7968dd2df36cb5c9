/*
 * Captures fourteen Strings and one int and, when call() runs, passes all fifteen to
 * Request.sendCreateOrderBody in their original order. The call therefore happens later, in
 * whoever invokes the Callable. Any Throwable from that method leaves call() unwrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

final /* synthetic */ class RequestSendCreateOrderCallable implements Callable {
    /**
     * The fields are declared in text order (arg$1, arg$10, arg$11 ...), but only the numeric
     * suffix matters: it is the argument's position in the constructor and in the call below.
     */
    private final /* synthetic */ String arg$1;
    private final /* synthetic */ String arg$10;
    private final /* synthetic */ String arg$11;
    private final /* synthetic */ String arg$12;
    private final /* synthetic */ String arg$13;
    private final /* synthetic */ String arg$14;
    /**
     * arg$15 is the single int and is always the last argument; the other fourteen are Strings.
     */
    private final /* synthetic */ int arg$15;
    private final /* synthetic */ String arg$2;
    private final /* synthetic */ String arg$3;
    private final /* synthetic */ String arg$4;
    private final /* synthetic */ String arg$5;
    private final /* synthetic */ String arg$6;
    private final /* synthetic */ String arg$7;
    private final /* synthetic */ String arg$8;
    private final /* synthetic */ String arg$9;

    /**
     * No argument is checked here; null Strings are stored and forwarded as they are.
     */
    private /* synthetic */ RequestSendCreateOrderCallable(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, int i) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = str3;
        this.arg$4 = str4;
        this.arg$5 = str5;
        this.arg$6 = str6;
        this.arg$7 = str7;
        this.arg$8 = str8;
        this.arg$9 = str9;
        this.arg$10 = str10;
        this.arg$11 = str11;
        this.arg$12 = str12;
        this.arg$13 = str13;
        this.arg$14 = str14;
        this.arg$15 = i;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Position trace: the constructor stores the tenth factory argument in arg$10, and
            // that field is passed tenth here. Swapping two String arguments at a call site is not
            // a type error, but it sends both values to the wrong parameters.
            return Request.sendCreateOrderBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13, this.arg$14, this.arg$15);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static /* synthetic */ Callable get$Lambda(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, int i) {
        return new RequestSendCreateOrderCallable(str, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, i);
    }

    public static /* synthetic */ Callable lambdaFactory$(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, int i) {
        return new RequestSendCreateOrderCallable(str, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, i);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
