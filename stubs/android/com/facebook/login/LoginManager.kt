// Stand-in for Facebook Login (the Facebook SDK is not served here): the device's Facebook user,
// LoginManager.userId, logs in with a fresh access token, which becomes AccessToken.currentAccessToken.
// The login screen answers at once through the callback given to registerCallback, on the main thread,
// so no activity result has to be forwarded to the CallbackManager. A test sets LoginManager.nextOutcome
// to make the next login cancel or fail; each login sets it back to SUCCESS.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.NextOutcome
import java.util.UUID

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    /**
     * The permissions are ignored; the real Facebook SDK asks the user to grant them.
     */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val outcome = nextOutcome
        nextOutcome = NextOutcome.SUCCESS
        val callback = callback ?: return
        Handler(Looper.getMainLooper()).post {
            when (outcome) {
                NextOutcome.SUCCESS -> callback.onSuccess(LoginResult(AccessToken(UUID.randomUUID().toString(), userId).also {
                    AccessToken.currentAccessToken = it
                }))
                NextOutcome.CANCEL -> callback.onCancel()
                NextOutcome.ERROR -> callback.onError(FacebookException("Login failed"))
            }
        }
    }

    fun logOut() {
        AccessToken.currentAccessToken = null
    }

    companion object {
        @JvmStatic @Volatile var userId = "100000000000001"
        @JvmStatic @Volatile var nextOutcome = NextOutcome.SUCCESS
        private val instance = LoginManager()

        @JvmStatic fun getInstance() = instance
    }
}
