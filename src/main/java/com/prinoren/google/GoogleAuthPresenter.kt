/*
 * Singleton for Google sign-in through Play services. reqAuth starts sign-in on the UI thread, and
 * its completion listener maps the task outcome to a ThirdAuthResult for makeThirdAuthResult. The
 * inherited reqAuth then returns that result. undoAuth signs out and calls the callback when the
 * sign-out task completes.
 */
package com.prinoren.google

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.inf.ThirdAuthResult
import com.prinoren.core.common.util.ResourceUtil

/**
 * Google 登录：账号 id 和 idToken 作为第三方授权结果；用户取消给 CANCEL，其他失败给 Google 的状态码
 */
class GoogleAuthPresenter private constructor() : IThirdAuthPresenter {
    @Volatile override var authResult: ThirdAuthResult? = null
    @Volatile override var isCancelled = false
    override var needOpenIdsTurbo = false

    /**
     * Builds a new client on every call, asking for an ID token for the default_web_client_id
     * resource so that idToken can be filled in.
     */
    private fun client(activity: Activity) = GoogleSignIn.getClient(
        activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(ResourceUtil.findStringByName("default_web_client_id")).build()
    )

    override suspend fun reqAuth(activity: Activity, fragment: Fragment?): ThirdAuthResult {
        activity.runOnUiThread {
            // The listener runs for success and for failure alike; task.exception is cast to
            // ApiException when it is not null.
            client(activity).signIn().addOnCompleteListener { task ->
                val e = task.exception as ApiException?
                makeThirdAuthResult(
                    when {
                        // No exception means success: the account id and its idToken form the
                        // result.
                        e == null -> ThirdAuthResult(task.result.id, task.result.idToken)
                        // Only the sign-in-cancelled status maps to CANCEL; every other status
                        // code is passed through as failCode with the exception's message.
                        e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ->
                            ThirdAuthResult(failCode = CommonStatusCode.CANCEL.code, failMsg = CommonStatusCode.CANCEL.des)
                        else -> ThirdAuthResult(failCode = e.statusCode, failMsg = e.message)
                    }
                )
            }
        }
        // 等 makeThirdAuthResult 给出结果
        return super.reqAuth(activity, fragment)
    }

    override fun undoAuth(activity: Activity, fragment: Fragment?, callback: (() -> Unit)?) {
        // The callback runs when sign-out completes, whether or not it succeeded.
        client(activity).signOut().addOnCompleteListener { callback?.invoke() }
    }

    companion object {
        @JvmStatic
        val instance: GoogleAuthPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GoogleAuthPresenter() }
    }
}
