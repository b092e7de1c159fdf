/*
 * Drives the pages a logged-in player reaches from the user centre: support centre, find password,
 * change password and bind phone. Each test works through the helpers in SdkUiTestBase. signedIn
 * puts a login straight into CommonDataDepot and records a logout through the presenter's
 * callback. Results are checked from toasts, field text, the clipboard, the browser intents the
 * SDK starts and the server's records.
 */
package com.prinoren.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Spinner
import android.widget.TextView
import com.prinoren.core.common.expand.toMd5Pwd
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.ui.widget.webview.WebDialog
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 登录后在用户中心、客服中心和找回、修改密码、绑定手机页上点按的玩家 */
class AccountPagesTest : SdkUiTestBase() {
    /**
     * Set only by the logoutCallback that signedIn installs.
     */
    private var loggedOut = false

    /**
     * This sets value directly rather than posting it, so the login is there before the page
     * opens.
     */
    private fun signedIn(login: LoginResult) = login.also {
        CommonDataDepot.loginResultLiveData.value = it
        SdkUiPresenter.instance.logoutCallback = { loggedOut = true }
    }

    private fun tip(name: String) = ResourceUtil.findStringByName(name)

    /**
     * Reads the text of the first item on the clipboard, where the tapped entries copy their
     * value.
     */
    private fun SdkUiActivity.clip() = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** SDKBrowser 交给设备浏览器的最后一个网址 */
    private fun SdkUiActivity.browsed() = generateSequence { shadowOf(this).nextStartedActivity }
        .last { it.action == Intent.ACTION_VIEW }.dataString

    @Test
    fun findPasswordSendsTheCodeAndTheNewPasswordLogsIn() {
        register("f@example.com", "secret1")
        // Clearing the first-login flag skips the agreement page, so the login home opens.
        SharedPreferencesUtils.setBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, false)
        val ui = open()
        ui.tap("btn_login_platform")
        ui.tap("to_find_pwd")
        assertEquals("TAG_PAGE_FINDPWD", ui.page())
        ui.tap("send_email_code")
        // With no email typed, sending a code only shows the empty-email tip.
        assertEquals(tip("tips_email_empty"), toast())
        ui.type("email", "nobody@example.com")
        ui.type("code_edit", "123456")
        ui.tap("resetPwdCode")
        // A well-formed email that has no account still goes to the server. The test waits for the
        // tip that the server's answer produces.
        waitFor("the unknown account's tip") { toast() == "Unknown account" }
        // 登录页上填的邮箱带到找回密码页，验证码发到这个邮箱
        ui.onBackPressed()
        idle()
        ui.type("email", "f@example.com")
        ui.tap("to_find_pwd")
        // The email typed on the login page is carried into the find password page.
        assertEquals("f@example.com", ui.text("email"))
        ui.tap("send_email_code")
        waitFor("the code") { toast() == tip("findPwd_send_tips") }
        ui.type("code_edit", server.emailCode("f@example.com")!!)
        ui.tap("resetPwdCode")
        // A correct code moves the player on to the reset page.
        waitFor("the reset page") { ui.curFragment?.tag == "TAG_PAGE_RESETPWD" }
        // 两次密码不同时两个输入框都清空
        ui.type("pwd", "secret2")
        ui.type("pwd1", "secret3")
        ui.tap("reset_pwd")
        assertEquals(tip("tips_pwd_inconformity"), toast())
        // Passwords that do not match are refused, and both new-password fields are cleared.
        assertEquals(listOf("", ""), listOf(ui.text("pwd"), ui.text("pwd1")))
        ui.type("pwd", "secret2")
        ui.type("pwd1", "secret2")
        ui.tap("reset_pwd")
        // A successful reset returns to the email login page, where the new password logs in.
        waitFor("the login page") { ui.curFragment?.tag == "TAG_PAGE_LOGIN_PT" }
        ui.type("email", "f@example.com")
        ui.type("pwd", "secret2")
        ui.tap("login_btn")
        waitFor("the login") { result != null }
        assertTrue(result!!.res.isSuccess)
    }

    @Test
    fun changePasswordRefusesBadInputThenClearsTheSavedOneAndLogsOut() {
        signedIn(register("c@example.com", "secret1"))
        // These saved login values are what the change must clear.
        SharedPreferencesUtils.setMap(mapOf("lastLoginEmail" to "c@example.com", "lastLoginPwd" to "secret1".toMd5Pwd(), "lastLoginPwdLength" to 7))
        val ui = open("TAG_PAGE_USERCENTER")
        ui.tap("userCenter_change_pwd")
        assertEquals("TAG_PAGE_CHANGEPWD", ui.page())
        ui.tap("change")
        assertEquals(tip("changePwd_tips_oldPwd_empty"), toast())
        listOf("oldPwd", "pwd", "pwd1").forEach { ui.type(it, "secret1") }
        ui.tap("change")
        // A new password equal to the old one is refused before any request is made.
        assertEquals(tip("changePwd_tips_pwd_same"), toast())
        ui.type("pwd1", "secret2")
        ui.tap("change")
        assertEquals(tip("tips_pwd_inconformity"), toast())
        // On a mismatch only the two new-password fields are cleared, and the old password stays.
        assertEquals(listOf("secret1", "", ""), listOf("oldPwd", "pwd", "pwd1").map { ui.text(it) })
        ui.type("pwd", "secret2")
        ui.type("pwd1", "secret2")
        ui.tap("change")
        // A successful change logs out through the callback, blanks the saved password and
        // finishes the activity. The server then accepts the new password.
        waitFor("the logout") { loggedOut }
        assertEquals("", SharedPreferencesUtils.getString("lastLoginPwd"))
        assertTrue(ui.isFinishing)
        assertTrue(runBlocking { UserTaskPresenter.ptLogin("c@example.com", "secret2") }.res.isSuccess)
    }

    @Test
    fun bindPhoneListsTheAreasRefusesABadNumberAndBinds() {
        val guest = signedIn(runBlocking { UserTaskPresenter.guestLogin() })
        val ui = open("TAG_PAGE_USERCENTER")
        ui.tap("userCenter_bind_phone")
        waitFor("the bind phone page") { ui.curFragment?.tag == "TAG_PAGE_BINDPHONE" }
        // The spinner lists a hint first and then each area as its name, two spaces and "+" with
        // the code.
        val spinner = ui.view("spinner") as Spinner
        assertEquals(listOf(tip("bindPhone_hint_areaCode"), "United States  +1", "United Kingdom  +44", "Japan  +81", "China  +86"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        // Index 3 is "Japan  +81", because index 0 is the hint.
        spinner.setSelection(3)
        ui.type("phone", "12")
        ui.tap("bind_btn")
        // "12" is refused on the client with the mismatch tip.
        assertEquals(tip("bindPhone_phone_mismatch"), toast())
        ui.type("phone", "5550100")
        ui.tap("bind_btn")
        waitFor("the user centre") { ui.curFragment?.tag == "TAG_PAGE_USERCENTER" }
        // The server stores the phone as "(+81) 5550100", and the user centre shows the same text
        // after it reopens.
        assertEquals("(+81) 5550100", server.accounts[guest.platformUId]!!.phone)
        assertTrue(ui.text("phoneDes").contains("(+81) 5550100"))
    }

    @Test
    fun userCenterShowsTheAccountAndOpensItsPages() {
        val guest = signedIn(runBlocking { UserTaskPresenter.guestLogin() })
        val ui = open("TAG_PAGE_USERCENTER")
        // A guest with no email or phone bound sees the unbound texts in the user centre.
        assertEquals(String.format(tip("userCenter_platformUId_des"), guest.platformUId), ui.text("platformUIdDes"))
        assertEquals(String.format(tip("userCenter_platformType_des"), tip("nickname_guest")), ui.text("platformTypeDes"))
        assertEquals(String.format(tip("userCenter_email_des"), tip("userCenter_email_unbound")), ui.text("emailDes"))
        assertEquals(String.format(tip("userCenter_phone_des"), tip("userCenter_phone_unbound")), ui.text("phoneDes"))
        ui.tap("platformUIdDes")
        // Tapping the id copies it to the clipboard.
        assertEquals(guest.platformUId, ui.clip())
        // Each entry opens its page, and pressing back returns to the user centre.
        for ((entry, page) in listOf("userCenter_bind_account" to "TAG_PAGE_BINDPT", "userCenter_cs" to "TAG_PAGE_CSCENTER")) {
            ui.tap(entry)
            assertEquals(page, ui.page())
            ui.onBackPressed()
            idle()
            assertEquals("TAG_PAGE_USERCENTER", ui.page())
        }
        ui.tap("userCenter_account_switch")
        // Switching account logs out, finishes the activity and clears the login in
        // CommonDataDepot.
        assertTrue(loggedOut && ui.isFinishing)
        assertNull(CommonDataDepot.loginResultLiveData.value)
    }

    @Test
    fun supportCentreCopiesTheEmailAndOpensItsPagesThroughTheBrowser() {
        signedIn(runBlocking { UserTaskPresenter.guestLogin() })
        // These addresses are changed on the config that the base setUp loaded, before the page
        // opens.
        CommonDataDepot.configLiveData.value!!.apply {
            csEmail = "help@example.com"
            qaAddress = "https://www.facebook.com/faq"
            manualCsAddress = "https://www.facebook.com/cs"
            cancelUserAddress = "https://www.facebook.com/delete"
        }
        val ui = open("TAG_PAGE_USERCENTER")
        ui.tap("userCenter_cs")
        ui.tap("csCenter_csEmail")
        assertEquals("help@example.com", ui.clip())
        ui.tap("csCenter_qa")
        // Each page is opened by starting an ACTION_VIEW intent for its address.
        assertEquals("https://www.facebook.com/faq", ui.browsed())
        ui.tap("csCenter_manual")
        assertEquals("https://www.facebook.com/cs", ui.browsed())
        // 社区一栏的链接转到人工客服
        val community = ui.view("cs_community") as TextView
        (community.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(community) }
        // The only clickable span in the community text opens the manual support address.
        assertEquals("https://www.facebook.com/cs", ui.browsed())
        ui.tap("csCenter_del_self")
        assertEquals("https://www.facebook.com/delete", ui.browsed())
        // 设备上没有浏览器时在应用内的网页框打开
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        ui.tap("csCenter_qa")
        assertTrue(WebDialog.isShowing())
    }
}
