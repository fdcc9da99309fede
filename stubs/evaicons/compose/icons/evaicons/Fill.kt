// Stand-in for the compose eva-icons library (not served here): the Fill group.
package compose.icons.evaicons

import compose.icons.EvaIcons

object FillGroup

val EvaIcons.Fill: FillGroup
    get() = FillGroup
