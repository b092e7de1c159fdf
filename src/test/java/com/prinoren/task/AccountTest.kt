/*
 * Runs the account calls of UserTaskPresenter against an SdkServer that is started for each test,
 * and checks the answers together with what the server recorded. The tests cover guest logins,
 * third-party logins and email logins, registration, binding a guest to an email, finding,
 * resetting and changing a password, binding a phone, the area list and the heartbeat. Email
 * verification codes are read back from the server after they are sent, so each flow has to send
 * its code before it reads it. tearDown cancels the heartbeat before it stops the server.
 */
package com.prinoren.task

import com.prinoren.core.app.TestSdkApplication
import android.app.Activity
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.expand.toMd5Pwd
import com.prinoren.server.SdkServer
import com.prinoren.waitForAppStart
import com.prinoren.task.bean.request.BindPtData
import com.prinoren.task.bean.request.RegisterData
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class AccountTest {
    private lateinit var server: SdkServer

    @Before
    fun setUp() {
        waitForAppStart()
        server = SdkServer.startForApp()
    }

    @After
    fun tearDown() {
        // The heartbeat is cancelled before the server stops, so that no beat from this test is
        // still scheduled when the next test starts its own server.
        HeartbeatPresenter.cancelHeartbeat()
        server.stop()
    }

    /**
     * Sends a code for the address first, because the server only has a code to read back after
     * sendEmailCode. The code is then used in the registration, so the account exists on the
     * server when this returns.
     */
    private suspend fun register(email: String, pwd: String): LoginResult {
        UserTaskPresenter.sendEmailCode(email, 1)
        return UserTaskPresenter.register(RegisterData().apply {
            this.email = email
            password = pwd
            verifyCode = server.emailCode(email)
        })
    }

    @Test
    fun guestThirdPartyAndAccountLogins() = runBlocking {
        val guest = UserTaskPresenter.guestLogin()
        // The first guest login creates an account, and a second login returns the same
        // platformUId with isFirstJoin false.
        assertTrue(guest.isFirstJoin)
        assertEquals(PlatformDef.GUEST.platformId, guest.platformId)
        val again = UserTaskPresenter.guestLogin()
        assertEquals(guest.platformUId, again.platformUId)
        assertFalse(again.isFirstJoin)

        val google = UserTaskPresenter.thirdLogin(PlatformDef.GP, "g-1", "g-token")
        assertEquals(PlatformDef.GP.platformId, google.platformId)
        // Logging in again with the same third-party id and token gives the same account.
        assertEquals(google.platformUId, UserTaskPresenter.thirdLogin(PlatformDef.GP, "g-1", "g-token").platformUId)

        val reg = register("a@example.com", "secret1")
        assertTrue(reg.res.isSuccess)
        assertEquals(PlatformDef.PT.platformId, reg.platformId)
        // Registering the same email a second time is expected to fail with code 2003 rather than
        // create a second account.
        assertEquals(2003, register("a@example.com", "secret1").res.code)
        val login = UserTaskPresenter.ptLogin("a@example.com", "secret1")
        assertEquals(reg.platformUId, login.platformUId)
        // A wrong password is expected to give code 2001.
        assertEquals(2001, UserTaskPresenter.ptLogin("a@example.com", "wrong1").res.code)
        // quickLogin takes the platformToken from the email login and must resolve to the same
        // account and the PT platform.
        val quick = UserTaskPresenter.quickLogin(login.platformToken)
        assertEquals(reg.platformUId, quick.platformUId)
        assertEquals(PlatformDef.PT.platformId, quick.platformId)

        // 游客绑定邮箱后可以用邮箱登录同一个账号
        UserTaskPresenter.sendEmailCode("g@example.com", 3)
        // The binding uses the platformId and authToken from the second guest login. That proves
        // the repeated guest login gives working credentials for the first account.
        val bind = UserTaskPresenter.bindPt(BindPtData().apply {
            accountType = again.platformId
            email = "g@example.com"
            password = "secret2"
            verifyCode = server.emailCode("g@example.com")
            platformUId = again.platformUId
            authToken = again.authToken
        })
        assertEquals("g@example.com", bind.email)
        // After binding, an email login with the new password lands on the guest's original
        // platformUId.
        assertEquals(guest.platformUId, UserTaskPresenter.ptLogin("g@example.com", "secret2").platformUId)
    }

    @Test
    fun passwordsPhoneAndArea() = runBlocking {
        register("b@example.com", "secret1")
        // No code has been sent yet, so a made-up code is expected to give 2002.
        assertEquals(2002, UserTaskPresenter.findPwd("b@example.com", "000000").res.code)
        UserTaskPresenter.sendEmailCode("b@example.com", 2)
        // findPwd with the real code returns an updatePassToken, which is what resetPwd needs.
        val token = UserTaskPresenter.findPwd("b@example.com", server.emailCode("b@example.com")!!).updatePassToken!!
        assertTrue(UserTaskPresenter.resetPwd("b@example.com", token, "secret2").res.isSuccess)
        // The same token is refused the second time, so it can be used only once.
        assertFalse(UserTaskPresenter.resetPwd("b@example.com", token, "secret3").res.isSuccess)

        val login = UserTaskPresenter.ptLogin("b@example.com", "secret2")
        // A wrong old password is refused with 2001, the same code that a wrong login password
        // gives.
        assertEquals(2001, UserTaskPresenter.changePwd(login.platformUId, login.authToken, "secret1", "secret4").res.code)
        assertTrue(UserTaskPresenter.changePwd(login.platformUId, login.authToken, "secret2", "secret4").res.isSuccess)
        // 记住的密码以 MD5 形式发送
        val relogin = UserTaskPresenter.ptLogin("b@example.com", "secret4".toMd5Pwd())
        assertTrue(relogin.res.isSuccess)

        // The authToken from before the password change no longer counts as logged in. bindPhone
        // only works with the token from the new login.
        assertEquals(CommonStatusCode.FAIL_NOTLOGGED.code, UserTaskPresenter.bindPhone(login.platformUId, login.authToken, "1", "5550100").res.code)
        assertTrue(UserTaskPresenter.bindPhone(relogin.platformUId, relogin.authToken, "1", "5550100").res.isSuccess)
        // The area code 1 and the number 5550100 come back joined as "(+1) 5550100" in the next
        // login's phone field.
        assertEquals("(+1) 5550100", UserTaskPresenter.ptLogin("b@example.com", "secret4").phone)
        assertTrue(UserTaskPresenter.getArea(null).areaJson!!.any { it.areaFlag == "US" && it.areaCode == 1 })
    }

    @Test
    fun heartbeatPostsWhileLoggedInAndInForeground() {
        // This is set before sdkInit, so the config that init returns and that the heartbeat reads
        // carries the interval 1 instead of the default 30.
        server.heartbeatInterval = 1
        CommonDataDepot.configLiveData.postValue(runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) })
        val login = runBlocking { UserTaskPresenter.guestLogin() }
        CommonDataDepot.loginResultLiveData.postValue(login)
        // setup() takes the plain Activity to the resumed state, so the game counts as in the
        // foreground while the first beat is sent.
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor("config and login") { CommonDataDepot.loginResultLiveData.value == login }
        HeartbeatPresenter.startHeartbeat()
        // The server counts beats per platformUId, and the count must reach exactly 1.
        waitFor("a heartbeat") { server.heartbeats[login.platformUId] == 1 }
        // After the pause the count must still be 1 when the sleep is over, so pausing the game
        // stops further beats.
        game.pause()
        Thread.sleep(1500)
        waitFor("no more heartbeats", 100) { server.heartbeats[login.platformUId] == 1 }
    }
}
