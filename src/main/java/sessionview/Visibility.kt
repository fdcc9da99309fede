package sessionview

/**
 * Mirrors the Android view visibility types
 */
enum class Visibility {
    /**
     * Only the two states this package uses; there is no INVISIBLE value.
     */
    GONE, VISIBLE
}
