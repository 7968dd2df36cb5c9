/*
 * Captures twenty-five values when a caller builds it through lambdaFactory$, then each time
 * call() runs passes them to the static Request.sendUpdateTOBody and returns its result as an
 * Object. The constructor writes the fields once, and they are only read afterwards. Any Throwable
 * from sendUpdateTOBody leaves through rethrow$, so checked exceptions come out of call() as they
 * are instead of being wrapped.
 */
package com.evvadex.insplay.network;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;

/**
 * Callable carrying 25 values for Request.sendUpdateTOBody: two ints, eighteen Strings and
 * five longs, always passed in that order.
 */
final /* synthetic */ class RequestSendUpdateTOCallable implements Callable {
    /**
     * Each field's number is its constructor position, not its place in this list, which is sorted
     * as text. arg$1 and arg$2 are the ints, arg$3 to arg$20 are str to str18, and arg$21 to
     * arg$25 are j to j5.
     */
    private final int arg$1;
    private final String arg$10;
    private final String arg$11;
    private final String arg$12;
    private final String arg$13;
    private final String arg$14;
    private final String arg$15;
    private final String arg$16;
    private final String arg$17;
    private final String arg$18;
    private final String arg$19;
    private final int arg$2;
    private final String arg$20;
    private final long arg$21;
    private final long arg$22;
    private final long arg$23;
    private final long arg$24;
    private final long arg$25;
    private final String arg$3;
    private final String arg$4;
    private final String arg$5;
    private final String arg$6;
    private final String arg$7;
    private final String arg$8;
    private final String arg$9;

    private RequestSendUpdateTOCallable(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, String str15, String str16, String str17, String str18, long j, long j2, long j3, long j4, long j5) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = str;
        this.arg$4 = str2;
        this.arg$5 = str3;
        this.arg$6 = str4;
        this.arg$7 = str5;
        this.arg$8 = str6;
        this.arg$9 = str7;
        this.arg$10 = str8;
        this.arg$11 = str9;
        this.arg$12 = str10;
        this.arg$13 = str11;
        this.arg$14 = str12;
        this.arg$15 = str13;
        this.arg$16 = str14;
        this.arg$17 = str15;
        this.arg$18 = str16;
        this.arg$19 = str17;
        this.arg$20 = str18;
        // Swapping any two longs, or any two Strings, here still compiles. So this order must
        // match the order call() reads the fields in.
        this.arg$21 = j;
        this.arg$22 = j2;
        this.arg$23 = j3;
        this.arg$24 = j4;
        this.arg$25 = j5;
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        try {
            // Reads arg$1 to arg$25 in numeric order, which is the constructor's parameter order.
            // For example, str5 reaches sendUpdateTOBody as its seventh argument.
            return Request.sendUpdateTOBody(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13, this.arg$14, this.arg$15, this.arg$16, this.arg$17, this.arg$18, this.arg$19, this.arg$20, this.arg$21, this.arg$22, this.arg$23, this.arg$24, this.arg$25);
        } catch (Throwable undeclared$) {
            // rethrow$ never returns normally. The throw only tells Java that call() ends here.
            throw rethrow$(undeclared$);
        }
    }

    private static Callable get$Lambda(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, String str15, String str16, String str17, String str18, long j, long j2, long j3, long j4, long j5) {
        return new RequestSendUpdateTOCallable(i, i2, str, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, str15, str16, str17, str18, j, j2, j3, j4, j5);
    }

    /**
     * Each call returns a new instance, so captured values never leak from one Callable into
     * another.
     */
    public static Callable lambdaFactory$(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, String str15, String str16, String str17, String str18, long j, long j2, long j3, long j4, long j5) {
        return new RequestSendUpdateTOCallable(i, i2, str, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, str15, str16, str17, str18, j, j2, j3, j4, j5);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked, so the Throwable, checked or not, is thrown as it is.
        throw (T) thrown;
    }
}
