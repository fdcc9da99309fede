/*
 * Exception carrying only a message string, visible only inside this module.
 */
package com.landario.plusapp.preferences

internal class PreferencesException(s: String) : Exception(s)
