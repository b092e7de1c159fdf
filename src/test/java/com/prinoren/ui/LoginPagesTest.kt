package com.prinoren.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.widget.MgXLoading
import com.prinoren.server.SdkServer
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.request.RegisterData
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.bean.response.Login
import com.prinoren.task.bean.response.SdkConfig
import com.prinoren.task.bean.response.Ui
import com.prinoren.ui.constant.EmailCodeType
import com.prinoren.waitFor
import com.prinoren.waitForAppStart
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** 打开SDK界面登录的玩家：游戏调 SdkUiPresenter.login，在各登录页上点按 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class, qualifiers = "w360dp-h640dp-xxhdpi")
class LoginPagesTest {
    private lateinit var server: SdkServer
    private lateinit var game: Activity
    private var result: LoginResult? = null

    @Before
    fun setUp() {
        waitForAppStart()
        server = SdkServer.startForApp()
        CommonDataDepot.configLiveData.value = runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) }
        CommonDataDepot.sdkConfigLiveData.value = SdkConfig(Ui(login = Login(platform = true, guest = true)))
        CommonDataDepot.loginResultLiveData.value = null
        SdkUiActivity.sdkUiActivity = null
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    private fun open(): SdkUiActivity {
        SdkUiPresenter.instance.login(game) { result = it }
        val intent = generateSequence { shadowOf(game).nextStartedActivity }
            .first { it.component?.className == SdkUiActivity::class.java.name }
        return Robolectric.buildActivity(SdkUiActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun SdkUiActivity.page() = curFragment!!.tag

    private fun SdkUiActivity.view(name: String) = curFragment!!.findView(name)!!

    private fun SdkUiActivity.tap(name: String) = view(name).performClick().also { idle() }

    private fun SdkUiActivity.type(name: String, text: String) = (view(name) as TextView).setText(text)

    private fun toast() = (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString()

    private fun agreed() = SharedPreferencesUtils.setBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, false)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loginHomeShowsTheButtonsTheConfigTurnsOn() {
        agreed()
        val ui = open()
        assertEquals("TAG_PAGE_LOGIN_HOME", ui.page())
        val shown = listOf("hms", "google", "facebook", "platform", "guest", "oppo", "qoo", "naver", "nowgg", "ld")
            .filter { ui.view("btn_login_$it").visibility == View.VISIBLE }
        assertEquals(listOf("platform", "guest"), shown)
        val decor = ui.window.decorView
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
        assertEquals(ResourceUtil.findStringByName("login_tips_agreement"), toast())
        assertFalse(MgXLoading.isShowing())
        assertTrue(server.accounts.isEmpty())
        ui.onBackPressed()
        assertEquals(CommonStatusCode.CANCEL.code, result!!.res.code)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun guestLoginAfterTheAgreementAsksToBindAndSkipFinishes() {
        val ui = open()
        ui.tap("agreement_agree")
        assertEquals("TAG_PAGE_AGREEMENT", ui.page())
        ui.tap("checkbox_agreement_service")
        ui.tap("checkbox_agreement_privacy")
        ui.tap("agreement_agree")
        assertEquals("TAG_PAGE_LOGIN_HOME", ui.page())
        assertTrue((ui.view("checkbox_agreement") as CheckBox).isChecked)
        ui.tap("btn_login_guest")
        waitFor("the bind prompt") { ui.curFragment?.tag == "TAG_PAGE_ALERTBIND" }
        assertNull(result)
        assertEquals(ResourceUtil.findStringByName("alertBind_title_guest"), (ui.view("alertBind_title") as TextView).text.toString())
        ui.tap("skip")
        assertTrue(result!!.res.isSuccess)
        assertEquals(server.accounts.keys.single(), result!!.platformUId)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun accountLoginChecksTheEmailThenLogsIn() {
        agreed()
        val registered = runBlocking {
            UserTaskPresenter.sendEmailCode("p@example.com", EmailCodeType.REGISTER.type)
            UserTaskPresenter.register(RegisterData().apply {
                email = "p@example.com"; password = "secret1"; verifyCode = server.emailCode("p@example.com")
            })
        }
        val ui = open()
        ui.tap("btn_login_platform")
        assertEquals("TAG_PAGE_LOGIN_PT", ui.page())
        ui.tap("login_btn")
        assertEquals(ResourceUtil.findStringByName("tips_email_empty"), toast())
        assertFalse(MgXLoading.isShowing())
        ui.type("email", "p@example.com")
        ui.type("pwd", "secret1")
        ui.tap("login_btn")
        waitFor("the login") { result != null }
        assertEquals(registered.platformUId, result!!.platformUId)
        assertEquals("p@example.com", SharedPreferencesUtils.getString("lastLoginEmail"))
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
        waitFor("the code") { server.emailCode("new@example.com") != null && !ui.view("send_email_code").isEnabled }
        ui.type("pwd", "secret1")
        ui.type("code_edit", server.emailCode("new@example.com")!!)
        ui.tap("regist_btn")
        waitFor("the login") { result != null }
        assertEquals(server.accounts.values.single { it.email == "new@example.com" }.platformUId, result!!.platformUId)
    }

    @Test
    fun quickLoginOffersTheLastAccountAndLogsInWithItsToken() {
        val guest = runBlocking { UserTaskPresenter.guestLogin() }
        IThirdAuthPresenter.setLastLoginInfo(mapOf("lastLoginPlatformUid" to guest.platformUId,
            "lastLoginPlatformToken" to guest.platformToken, "lastLoginPlatformType" to guest.platformId))
        val ui = open()
        assertEquals("TAG_PAGE_LOGIN_QUICK", ui.page())
        assertTrue((ui.view("showID") as TextView).text.contains(guest.platformUId))
        ui.tap("quick_login")
        waitFor("the bind prompt") { ui.curFragment?.tag == "TAG_PAGE_ALERTBIND" }
        ui.tap("skip")
        assertEquals(guest.platformUId, result!!.platformUId)
    }
}
