/*
 * Supplies AbstractRandomSource with the calling thread's ThreadLocalRandom instead of creating a
 * new generator.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import randombase.AbstractRandomSource

/**
 * A Random source that uses ThreadLocalRandom.current()
 */
class ThreadLocalRandomSource : AbstractRandomSource() {
    override fun createRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
