/*
 * Layout resource IDs kept as int constants for other code to reference.
 */
package app.res;

public final class LayoutIds {
    public static final int additionalChallengeRow = 2131427330;

    public static final int debugLayout =
            2131427368;

    public static final int landarioToastError = 2131427380;
    
}
