/*
 * Drives the login pages that open when the game calls login through SdkUiPresenter, using the
 * helpers in SdkUiTestBase. The tests cover the agreement page and its checkboxes, which buttons
 * the SdkConfig turns on, guest, email and quick login, registration, and how a saved password is
 * shown. The base class records the login outcome in result, and the tests check it together with
 * the server's accounts and the saved login values. agreed() clears the first-login flag so that
 * the login home opens instead of the agreement page.
 */
package com.prinoren.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.expand.toMd5Pwd
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** 游戏调 SdkUiPresenter.login 后在各登录页上点按的玩家 */
class LoginPagesTest : SdkUiTestBase() {
    private fun agreed() = SharedPreferencesUtils.setBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, false)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loginHomeShowsTheButtonsTheConfigTurnsOn() {
        agreed()
        val ui = open()
        assertEquals("TAG_PAGE_LOGIN_HOME", ui.page())
        val shown = listOf("hms", "google", "facebook", "platform", "guest", "oppo", "qoo", "naver", "nowgg", "ld")
            .filter { ui.view("btn_login_$it").visibility == View.VISIBLE }
        // The base setUp turns on only platform and guest login, so those are the only buttons
        // shown.
        assertEquals(listOf("platform", "guest"), shown)
        val decor = ui.window.decorView
        // The bitmap takes the decor's size, which comes from the screen qualifiers in
        // SdkUiTestBase.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/login_home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun uncheckedAgreementOnlyShowsTheTipAndBackCancels() {
        val ui = open()
        // 首次登录先弹用户协议，返回后协议未勾选
        assertEquals("TAG_PAGE_AGREEMENT", ui.page())
        ui.onBackPressed()
        idle()
        assertEquals("TAG_PAGE_LOGIN_HOME", ui.page())
        ui.tap("btn_login_guest")
        // With the agreement unchecked, tapping guest only shows a tip. No loading is shown and no
        // account is created on the server.
        assertEquals(ResourceUtil.findStringByName("login_tips_agreement"), toast())
        assertFalse(MgXLoading.isShowing())
        assertTrue(server.accounts.isEmpty())
        ui.onBackPressed()
        // Pressing back on the login home ends the login with CANCEL and finishes the activity.
        assertEquals(CommonStatusCode.CANCEL.code, result!!.res.code)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun agreementLinkOpensTheTermsInTheWebPage() {
        agreed()
        CommonDataDepot.configLiveData.value!!.serviceAddress = "https://example.com/terms"
        val ui = open()
        val label = ui.view("lb_agreement") as TextView
        (label.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).first().onClick(label) }
        idle()
        // The first clickable span opens the terms inside the SDK's web view page, using the
        // address from the config.
        assertEquals("TAG_PAGE_WEBVIEW", ui.page())
        assertEquals(ResourceUtil.findStringByName("agreement_service"), ui.text("title"))
        val web = ui.curFragment!!.findViewById<WebView>(com.prinoren.core.ui.R.id.sdk_webView)!!
        assertEquals("https://example.com/terms", shadowOf(web).lastLoadedUrl)
        // The web view refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // 网页页面返回时关闭整个界面
        ui.onBackPressed()
        assertTrue(ui.isFinishing)
    }

    @Test
    fun guestLoginAfterTheAgreementAsksToBindAndSkipFinishes() {
        val ui = open()
        ui.tap("agreement_agree")
        // Agreeing before both boxes are ticked leaves the player on the agreement page.
        assertEquals("TAG_PAGE_AGREEMENT", ui.page())
        ui.tap("checkbox_agreement_service")
        ui.tap("checkbox_agreement_privacy")
        ui.tap("agreement_agree")
        assertEquals("TAG_PAGE_LOGIN_HOME", ui.page())
        // Agreeing with both boxes ticked carries over to the checkbox on the login home.
        assertTrue((ui.view("checkbox_agreement") as CheckBox).isChecked)
        ui.tap("btn_login_guest")
        waitFor("the bind prompt") { ui.curFragment?.tag == "TAG_PAGE_ALERTBIND" }
        // The guest login stops at the bind prompt, and no result is delivered yet.
        assertNull(result)
        assertEquals(ResourceUtil.findStringByName("alertBind_title_guest"), ui.text("alertBind_title"))
        ui.tap("skip")
        assertTrue(result!!.res.isSuccess)
        // Skipping delivers a successful result for the only account the server holds.
        assertEquals(server.accounts.keys.single(), result!!.platformUId)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun accountLoginChecksTheEmailThenLogsIn() {
        agreed()
        val registered = register("p@example.com", "secret1")
        val ui = open()
        ui.tap("btn_login_platform")
        assertEquals("TAG_PAGE_LOGIN_PT", ui.page())
        ui.tap("login_btn")
        assertEquals(ResourceUtil.findStringByName("tips_email_empty"), toast())
        // An empty email is refused before any request, and the loading indicator is not shown.
        assertFalse(MgXLoading.isShowing())
        ui.type("email", "p@example.com")
        ui.type("pwd", "secret1")
        ui.tap("login_btn")
        waitFor("the login") { result != null }
        assertEquals(registered.platformUId, result!!.platformUId)
        // A successful login saves the email that was typed.
        assertEquals("p@example.com", SharedPreferencesUtils.getString("lastLoginEmail"))
    }

    @Test
    fun storedPasswordShowsItsPlaceholderUntilThePasswordFieldIsFocused() {
        agreed()
        SharedPreferencesUtils.setMap(mapOf("lastLoginEmail" to "p@example.com", "lastLoginPwd" to "secret1".toMd5Pwd(), "lastLoginPwdLength" to 7))
        val ui = open()
        ui.tap("btn_login_platform")
        // The stored password is not shown. A placeholder appears instead, as long as
        // lastLoginPwdLength, which is 7.
        assertEquals(listOf("p@example.com", "ln*ln*l"), listOf(ui.text("email"), ui.text("pwd")))
        ui.view("pwd").requestFocus()
        idle()
        // Focusing the password field clears the placeholder so that a new password can be typed.
        assertEquals("", ui.text("pwd"))
        ui.view("email").requestFocus()
        idle()
        // Moving focus away brings the placeholder back.
        assertEquals("ln*ln*l", ui.text("pwd"))
    }

    @Test
    fun registerSendsTheCodeAndCreatesTheAccount() {
        agreed()
        val ui = open()
        ui.tap("btn_login_platform")
        ui.tap("to_regist")
        assertEquals("TAG_PAGE_REGISTER", ui.page())
        ui.type("email", "new@example.com")
        ui.tap("send_email_code")
        // The wait ends once the server has a code and the send button is disabled.
        waitFor("the code") { server.emailCode("new@example.com") != null && !ui.view("send_email_code").isEnabled }
        ui.type("pwd", "secret1")
        ui.type("code_edit", server.emailCode("new@example.com")!!)
        ui.tap("regist_btn")
        waitFor("the login") { result != null }
        // The result belongs to the account that the server created for the new email.
        assertEquals(server.accounts.values.single { it.email == "new@example.com" }.platformUId, result!!.platformUId)
    }

    @Test
    fun quickLoginOffersTheLastAccountAndLogsInWithItsToken() {
        val guest = runBlocking { UserTaskPresenter.guestLogin() }
        // Saving the last login's id, token and type makes the quick login page open first.
        IThirdAuthPresenter.setLastLoginInfo(mapOf("lastLoginPlatformUid" to guest.platformUId,
            "lastLoginPlatformToken" to guest.platformToken, "lastLoginPlatformType" to guest.platformId))
        val ui = open()
        assertEquals("TAG_PAGE_LOGIN_QUICK", ui.page())
        assertTrue(ui.text("showID").contains(guest.platformUId))
        ui.tap("quick_login")
        waitFor("the bind prompt") { ui.curFragment?.tag == "TAG_PAGE_ALERTBIND" }
        ui.tap("skip")
        // A guest quick login also passes through the bind prompt before the result arrives.
        assertEquals(guest.platformUId, result!!.platformUId)
    }
}
