package com.landario.plusapp.mas.api

/**
 * Constants of the MAS agent API.
 */
object MasApiConst {
    /**
     * Single place for the MAS agent API version number.
     */
    const val API_VERSION = 1
}
