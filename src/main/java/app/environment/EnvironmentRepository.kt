/*
 * Holds a fixed, in-code list of two named environments, each giving base URIs for activation,
 * push and mas, and hands them out wrapped in an EnvironmentPayload, so the choice changes only
 * when the code does.
 */
package app.environment

import com.landario.plusapp.environment.api.Environment
import com.landario.plusapp.environment.api.EnvironmentPayload

/**
 * The additional environments the advanced settings may switch to. They ship with the app.
 */
class EnvironmentRepository {
    /**
     * Each call passes the same companion list to a new payload, in declared order: production,
     * then test.
     */
    fun getEnvironments(): EnvironmentPayload = EnvironmentPayload(environments)

    companion object {
        private val environments = listOf(
            Environment(
                name = "production",
                pasBaseUri = "https://activate01.service.example",
                pushBaseUri = "https://push01.service.example",
                masBaseUri = "https://mas.service.example"
            ),
            Environment(
                name = "test",
                pasBaseUri = "https://activate02.service.example",
                pushBaseUri = "https://push02.service.example",
                masBaseUri = "https://mas02.service.example"
            )
        )
    }
}
