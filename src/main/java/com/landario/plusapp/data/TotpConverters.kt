package com.landario.plusapp.data

import app.totp.TotpGenerator

/**
 * Stores a TOTP's algorithm as its enum name.
 */
class TotpConverters {
    fun algorithmToString(algorithm: TotpGenerator.HashAlgorithm): String = algorithm.name

    fun stringToAlgorithm(value: String): TotpGenerator.HashAlgorithm = TotpGenerator.HashAlgorithm.valueOf(value)
}
