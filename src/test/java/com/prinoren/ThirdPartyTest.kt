/*
 * Tests Google and Facebook sign-in and sign-out and the Facebook share path against the SDK
 * server started for the app. Each test starts after app start-up, with a running server, a fresh
 * IThirdAuthPresenter setup and a resumed activity, and stops the server afterwards. Sign-ins run
 * in an IO coroutine while the test thread keeps idling the main looper, because the sign-in
 * screens are posted to the main thread and would not answer if it were blocked. Static fields on
 * GoogleSignIn, LoginManager and ShareDialog choose the account, status code or outcome the next
 * call gets.
 */
package com.prinoren

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.NextOutcome
import com.facebook.login.LoginManager
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.inf.ThirdAuthResult
import com.prinoren.core.common.share.ShareObject
import com.prinoren.facebook.FacebookPresenter
import com.prinoren.facebook.R
import com.prinoren.google.GoogleAuthPresenter
import com.prinoren.server.SdkServer
import com.prinoren.task.UserTaskPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class ThirdPartyTest {
    private lateinit var server: SdkServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Waits for the app's start-up work before anything else runs against it.
        waitForAppStart()
        server = SdkServer.startForApp()
        IThirdAuthPresenter.setUp()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /** 像 SdkUiViewModel 那样在后台协程里授权，等待时主线程照常运行 */
    private fun auth(platform: PlatformDef): ThirdAuthResult {
        var result: ThirdAuthResult? = null
        // result stays null until reqAuth returns; the main-looper idling inside waitFor is what
        // lets the sign-in screen answer.
        CoroutineScope(Dispatchers.IO).launch { result = IThirdAuthPresenter.reqAuth(false, platform.platformName, activity) }
        waitFor("the ${platform.platformName} sign-in") { result != null }
        return result!!
    }

    @Test
    fun signInGivesTheAccountThatLogsInWithTheServer() {
        GoogleSignIn.accountId = "g-42"
        LoginManager.userId = "fb-42"
        val google = auth(PlatformDef.GP)
        assertEquals("g-42", google.thirdUId)
        // The token is the id token of the account the library now reports as last signed in, so
        // sign-in also leaves that account in place.
        assertEquals(GoogleSignIn.getLastSignedInAccount(activity)!!.idToken, google.thirdToken)
        val facebook = auth(PlatformDef.FB)
        assertEquals("fb-42", facebook.thirdUId)
        assertEquals(AccessToken.currentAccessToken!!.token, facebook.thirdToken)
        for ((platform, r) in listOf(PlatformDef.GP to google, PlatformDef.FB to facebook)) {
            // Each platform's uid and token are then sent to the server, which must accept them
            // and answer with the same platform id and third-party uid.
            val login = runBlocking { UserTaskPresenter.thirdLogin(platform, r.thirdUId, r.thirdToken) }
            assertTrue(login.res.isSuccess)
            assertEquals(platform.platformId, login.platformId)
            assertEquals(r.thirdUId, login.thirdUId)
        }
        // undoAuth 退出登录
        IThirdAuthPresenter.undoAuth(PlatformDef.GP.platformName, activity)
        IThirdAuthPresenter.undoAuth(PlatformDef.FB.platformName, activity)
        // After undoAuth neither library reports a signed-in account or token.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        assertNull(AccessToken.currentAccessToken)
    }

    @Test
    fun cancelledAndFailedSignInsGiveFailCodes() {
        GoogleSignIn.nextStatusCode = GoogleSignInStatusCodes.SIGN_IN_CANCELLED
        // A cancelled Google sign-in maps to the SDK's own cancel code, while another Google
        // status such as SIGN_IN_FAILED is passed through unchanged as the fail code.
        assertEquals(CommonStatusCode.CANCEL.code, auth(PlatformDef.GP).failCode)
        GoogleSignIn.nextStatusCode = GoogleSignInStatusCodes.SIGN_IN_FAILED
        assertEquals(GoogleSignInStatusCodes.SIGN_IN_FAILED, auth(PlatformDef.GP).failCode)
        LoginManager.nextOutcome = NextOutcome.CANCEL
        assertEquals(CommonStatusCode.CANCEL.code, auth(PlatformDef.FB).failCode)
        LoginManager.nextOutcome = NextOutcome.ERROR
        val failed = auth(PlatformDef.FB)
        // A Facebook error maps to the no-response code and yields no token.
        assertEquals(CommonStatusCode.FAIL_NORESPONE.code, failed.failCode)
        assertNull(failed.thirdToken)
    }

    @Test
    fun aSecondSignInCancelsTheFirstAndGetsTheAccount() {
        GoogleSignIn.accountId = "g-7"
        var first: ThirdAuthResult? = null
        var second: ThirdAuthResult? = null
        // Drains the main looper first so the loop below can tell when the first sign-in posts its
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
        CoroutineScope(Dispatchers.IO).launch { first = IThirdAuthPresenter.reqAuth(false, PlatformDef.GP.platformName, activity) }
        // 第一次登录已在主线程上排了它的登录界面
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(10)
        CoroutineScope(Dispatchers.IO).launch { second = IThirdAuthPresenter.reqAuth(false, PlatformDef.GP.platformName, activity) }
        // 第一次在它的登录界面回复之前就被取消
        val end = System.currentTimeMillis() + 5000
        // Still without idling, the first result can only come from being cancelled by the second
        // request; the bound is five seconds, after which first!! fails.
        while (first == null && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(CommonStatusCode.CANCEL.code, first!!.failCode)
        waitFor("the second sign-in") { second != null }
        assertEquals("g-7", second!!.thirdUId)
        // 被取消的那次登录的回复可能还留着
        GoogleAuthPresenter.instance.authResult = null
    }

    @Test
    fun shareReportsItsOutcomeAndAsksForTheFacebookApp() {
        val outcomes = ArrayList<String>()
        // Each share idles the main looper so the outcome callback has run before the next outcome
        // is set.
        fun share(shareObject: ShareObject?) {
            FacebookPresenter.instance.share(activity, shareObject,
                { outcomes += "success" }, { outcomes += "cancel" }, { outcomes += "error $it" })
            shadowOf(Looper.getMainLooper()).idle()
        }
        share(ShareObject("https://example.com/game", "Come and play"))
        assertEquals("https://example.com/game", ShareDialog.shared.last().contentUrl.toString())
        share(null)
        // A null share object falls back to the store page URL built from the activity's package
        // name.
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", ShareDialog.shared.last().contentUrl.toString())
        ShareDialog.nextOutcome = NextOutcome.CANCEL
        share(null)
        ShareDialog.nextOutcome = NextOutcome.ERROR
        share(null)
        ShareDialog.appInstalled = false
        // Without the Facebook app the error callback gets the needs-client tip and a toast shows
        // the same text.
        share(null)
        ShareDialog.appInstalled = true
        val tips = activity.getString(R.string.tips_fb_share_needfbclient)
        // One outcome per call, in order: two successes, then cancel, the dialog's error message
        // and the needs-client tip.
        assertEquals(listOf("success", "success", "cancel", "error Share failed", "error $tips"), outcomes)
        assertEquals(tips, (ShadowToast.getLatestToast().view as TextView).text.toString())
        // Only the two successful shares are recorded; the cancelled, failed and no-app attempts
        // add no entry.
        assertEquals(2, ShareDialog.shared.size)
    }
}
