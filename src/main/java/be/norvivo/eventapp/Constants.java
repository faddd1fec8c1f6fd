/*
 * Holds app-wide string constants, including the action of the token-received broadcast.
 */
package be.norvivo.eventapp;

public class Constants {

    public static final String NATIVE_SCHEME = "appnative:";
    public static final int NATIVE_SCHEME_OFFSET = NATIVE_SCHEME.length();
    public static final String EVENT_TOKEN_RECEIVED = "events.TOKEN_RECEIVED";
}
