// Stands in for Firebase Realtime Database's server values.
package com.google.firebase.database

object ServerValue {
    /** Replaced by the store's time when written. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
