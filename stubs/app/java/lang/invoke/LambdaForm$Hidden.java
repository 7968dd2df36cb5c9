package java.lang.invoke;

/**
 * Stand-in for the JDK's internal marker annotation that the lambda classes of
 * com.evvadex.insplay.network carry. It has no behaviour; it lets those files compile as written.
 */
public @interface LambdaForm$Hidden {
}
