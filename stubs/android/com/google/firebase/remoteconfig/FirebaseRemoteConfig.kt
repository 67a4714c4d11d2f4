// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): not served. Nothing is fetched here, so a key without a value reads as "" as in the real one.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    fun getString(key: String): String = values[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
