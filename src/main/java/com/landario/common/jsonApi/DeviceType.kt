/*
 * Enumerates device types and fills the conversions map in the companion init with each enum name
 * plus the alias "Android" for AND; the repeated keys just reassign.
 */
package com.landario.common.jsonApi

enum class DeviceType {
    WP8,
    IOS,
    VOID,
    AND;

    companion object {
        internal var conversions: MutableMap<String, DeviceType> = HashMap()

        init {
            conversions[WP8.name] = WP8
            conversions[IOS.name] = IOS
            conversions[VOID.name] = VOID
            conversions[AND.name] = AND

            // Alternative identification strings mapped to the same device types.
            conversions["Android"] = AND
            conversions["IOS"] = IOS
            conversions["WP8"] = WP8
        }

    }
}
