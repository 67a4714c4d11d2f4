// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): not served. No one is ever signed in; every sign-in task fails with "not available here".
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

open class AuthCredential(val provider: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com")
}

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential("facebook.com")
}

class OAuthProvider private constructor(val providerId: String) {
    class Builder internal constructor(private val providerId: String) {
        private val scopes = ArrayList<String>()
        private val parameters = HashMap<String, String>()
        fun setScopes(scopes: List<String>) = apply { this.scopes.clear(); this.scopes.addAll(scopes) }
        fun addCustomParameter(key: String, value: String) = apply { parameters[key] = value }
        /**
         * Scopes and custom parameters are dropped here, while Firebase passes them on to the
         * provider.
         */
        fun build() = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String) = Builder(providerId)
    }
}

interface UserInfo {
    val providerId: String
    val email: String?
}

class GetTokenResult(val token: String?)

abstract class FirebaseUser : UserInfo {
    abstract val providerData: List<UserInfo>
    abstract fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult>
}

class AdditionalUserInfo(val profile: Map<String, Any>?)

interface AuthResult {
    val user: FirebaseUser?
    val additionalUserInfo: AdditionalUserInfo?
}

class FirebaseAuth private constructor() {
    /**
     * This is always null here, while Firebase returns the signed-in user.
     */
    val currentUser: FirebaseUser? get() = null
    val pendingAuthResult: Task<AuthResult>? get() = null

    /**
     * This always fails here, while Firebase signs the user in and completes the task with the
     * result.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = unavailable(credential.provider)

    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> =
        unavailable(provider.providerId)

    /**
     * This does nothing here, while Firebase clears the current user.
     */
    fun signOut() {}

    private fun unavailable(provider: String): Task<AuthResult> =
        Tasks.forException(FirebaseException("Sign-in with $provider is not available here"))

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
