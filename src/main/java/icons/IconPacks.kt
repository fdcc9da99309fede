package icons

/**
 * Icon pack groups of the drawer icons; the icons are extension properties in roundedicons/secondaryicons.
 */
object MainIcons {
    object MainRounded
}

object SecondaryRounded
