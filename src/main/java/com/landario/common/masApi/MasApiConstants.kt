/*
 * Holds the MAS API version number as a compile-time constant.
 */
package com.landario.common.masApi

object MasApiConstants {
	const val API_VERSION = 1
}
