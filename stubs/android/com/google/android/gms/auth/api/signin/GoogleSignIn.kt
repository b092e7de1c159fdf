// Stand-in for Google Sign-In (play-services-auth, not served here): the device's one Google account,
// GoogleSignIn.accountId, signs in with a fresh id token when the options ask for one. In place of the
// sign-in screen's activity result, GoogleSignInClient.signIn() answers with a finished Task, so no
// result has to be routed back. A test sets GoogleSignIn.nextStatusCode to make the next sign-in fail
// with that status (GoogleSignInStatusCodes.SIGN_IN_CANCELLED is the user backing out); each sign-in
// sets it back to 0.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.util.UUID

object GoogleSignIn {
    @JvmStatic @Volatile var accountId = "100000000000000000001"
    @JvmStatic @Volatile var nextStatusCode = 0
    /**
     * Held only in memory, so a new process starts signed out; the real SDK remembers the account.
     */
    @Volatile internal var signedIn: GoogleSignInAccount? = null

    @JvmStatic fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic fun getLastSignedInAccount(context: Context) = signedIn
}

class GoogleSignInOptions private constructor(internal val serverClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun build() = GoogleSignInOptions(serverClientId)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

class GoogleSignInAccount internal constructor(val id: String, val idToken: String?)

object GoogleSignInStatusCodes {
    const val SIGN_IN_FAILED = 12500
    const val SIGN_IN_CANCELLED = 12501
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    fun signIn(): Task<GoogleSignInAccount> {
        val status = GoogleSignIn.nextStatusCode
        GoogleSignIn.nextStatusCode = 0
        if (status != 0) return Task.forException(ApiException(status))
        val account = GoogleSignInAccount(GoogleSignIn.accountId, options.serverClientId?.let { UUID.randomUUID().toString() })
        GoogleSignIn.signedIn = account
        return Task.forResult(account)
    }

    fun signOut(): Task<Void?> {
        GoogleSignIn.signedIn = null
        return Task.forResult(null)
    }
}
