/*
 * String resource ids stored as fixed integer literals.
 */
package app.resources;

/**
 * Raw resource ids.
 */
public final class StringIds {
    public static final int stringAppName = 2131821014;
    public static final int stringRateUsMessage = 2131821029;

}
