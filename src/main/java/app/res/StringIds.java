/*
 * One string resource ID kept as an int constant for lookup.
 */
package app.res;

public final class StringIds {
    public static final int approvedSessionsAlertHeaderDisconnectRequest = 2131820544;
}
