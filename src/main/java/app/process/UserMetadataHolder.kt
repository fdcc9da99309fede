/*
 * Keeps a private n_2 and implements tb.a_2 without declaring any members.
 */
package app.process

import qa.n_2

class UserMetadataHolder(
    private val userMetadata: n_2,
) : tb.a_2
