// Stand-in for the Facebook SDK's core types (not served here): CallbackManager, FacebookCallback,
// FacebookException and the logged-in AccessToken, as login.LoginManager and share.widget.ShareDialog use
// them. NextOutcome is the stand-in's own: how the next login or share ends, as a test sets it.
package com.facebook

class CallbackManager private constructor() {
    object Factory {
        @JvmStatic fun create() = CallbackManager()
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String, val userId: String) {
    companion object {
        @JvmStatic @Volatile var currentAccessToken: AccessToken? = null
    }
}

enum class NextOutcome { SUCCESS, CANCEL, ERROR }
