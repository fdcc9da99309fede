/*
 * Lists the four places a request can come from and parses them from their exact constant names,
 * throwing a RuntimeException for null or any other string.
 */
package app.plusapp.intents

public enum class Origin {
    eSms,
    ePush,
    eLink,
    eFetchPayload;

    companion object {
        @Throws(java.lang.RuntimeException::class)
        fun parse(originString: String?): Origin =
            when {
                // Matching is exact and case-sensitive, so "esms" or " eSms" also reaches the else
                // branch and throws.
                originString == null -> throw RuntimeException("Invalid origin string")
                "eSms".contentEquals(originString) -> eSms
                "ePush".contentEquals(originString) -> ePush
                "eLink".contentEquals(originString) -> eLink
                "eFetchPayload".contentEquals(originString) -> eFetchPayload
                else -> throw RuntimeException("Invalid origin string")
            }
    }
}
