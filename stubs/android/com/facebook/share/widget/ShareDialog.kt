// Stand-in for Facebook's share dialog (the Facebook SDK is not served here): the native dialog can show
// only where the Facebook app is installed (appInstalled, true unless a test clears it). Showing content
// posts it at once, records it in `shared` and calls back on the main thread with the post's id. A test
// sets nextOutcome to make the next share cancel or fail; each share sets it back to SUCCESS.
package com.facebook.share.widget

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.NextOutcome
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class ShareDialog(activity: Activity) {
    enum class Mode { NATIVE }

    private var callback: FacebookCallback<Sharer.Result>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        this.callback = callback
    }

    /**
     * Content and mode are ignored; the real dialog also checks that it supports that content in
     * that mode.
     */
    fun canShow(content: ShareLinkContent, mode: Mode) = appInstalled

    fun show(content: ShareLinkContent, mode: Mode) {
        val outcome = nextOutcome
        nextOutcome = NextOutcome.SUCCESS
        if (outcome == NextOutcome.SUCCESS) shared.add(content)
        Handler(Looper.getMainLooper()).post {
            when (outcome) {
                NextOutcome.SUCCESS -> callback?.onSuccess(Sharer.Result(UUID.randomUUID().toString()))
                NextOutcome.CANCEL -> callback?.onCancel()
                NextOutcome.ERROR -> callback?.onError(FacebookException("Share failed"))
            }
        }
    }

    companion object {
        @JvmStatic @Volatile var appInstalled = true
        @JvmStatic @Volatile var nextOutcome = NextOutcome.SUCCESS
        @JvmField val shared = CopyOnWriteArrayList<ShareLinkContent>()
    }
}
