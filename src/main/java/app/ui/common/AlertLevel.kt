package app.ui.common

/**
 * Severity used by GradientButton, where WARNING and ERROR share one palette.
 */
enum class AlertLevel {
    INFO,
    WARNING,
    ERROR
}
