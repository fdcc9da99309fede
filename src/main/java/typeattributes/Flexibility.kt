/*
 * The three flexibility states a JavaTypeAttributes value can record.
 */
package typeattributes

enum class Flexibility {
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND,
}
