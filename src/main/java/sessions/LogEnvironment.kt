package sessions

import app.api.CountSource

/**
 * A [LogEnvironment] identifies the logging environment.
 *
 * @property number contains the numerical representation of the enum.
 */
enum class LogEnvironment(override val number: Int) : CountSource {
    /**
     * Numbers are set explicitly, so reordering entries never changes a value.
     */
    LOG_ENVIRONMENT_UNKNOWN(0),

    LOG_ENVIRONMENT_AUTOPUSH(1),

    LOG_ENVIRONMENT_STAGING(2),

    LOG_ENVIRONMENT_PROD(3);
}
