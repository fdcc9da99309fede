/*
 * Exception that always carries both a message and its causing throwable.
 */
package com.landario.plusapp.exceptions

class DataPersistentException(s: String, t: Throwable) : Exception(s, t) {
    companion object
}
