// Stand-in for Facebook Login (com.facebook.android:facebook-login): not usable here, so a login reports a connection failure through the registered callback.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    /** The answer is posted, so a callback registered right after this call still gets it. */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        Handler(Looper.getMainLooper()).post {
            callback?.onError(FacebookException("CONNECTION_FAILURE: Facebook sign-in is not available here"))
        }
    }

    fun logOut() {}

    companion object {
        private val instance = LoginManager()
        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
