/*
 * Gives the UI tests a started SDK, a fresh SdkServer and a game activity to open the SDK's UI
 * from. setUp loads the init config from the server, turns on only platform and guest login,
 * clears the login and then builds the game. open starts login or a named page, and startedUi
 * builds the SdkUiActivity from the intent the game started. The helpers find views by name in the
 * current fragment, and tapping runs the main looper so that the page's posted work is done before
 * the test checks it.
 */
package com.prinoren.ui

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.server.SdkServer
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.request.RegisterData
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.Login
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.bean.response.SdkConfig
import com.prinoren.task.bean.response.Ui
import com.prinoren.ui.constant.EmailCodeType
import com.prinoren.waitForAppStart
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** 游戏界面上打开SDK界面的玩家：初始化过的SDK、服务器替身，按名称点按当前页面上的视图 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class, qualifiers = "w360dp-h640dp-xxhdpi")
abstract class SdkUiTestBase {
    lateinit var server: SdkServer
    lateinit var game: Activity
    /**
     * Set by the login callback that open installs, and null until the SDK delivers a result.
     */
    var result: LoginResult? = null

    @Before
    fun setUp() {
        waitForAppStart()
        server = SdkServer.startForApp()
        // Setting value directly makes the config available at once. It holds whatever the server
        // returned from init.
        CommonDataDepot.configLiveData.value = runBlocking { InitTaskPresenter.sdkInit(ReqInitData()) }
        CommonDataDepot.sdkConfigLiveData.value = SdkConfig(Ui(login = Login(platform = true, guest = true)))
        CommonDataDepot.loginResultLiveData.value = null
        // Cleared so that each test starts with no SdkUiActivity kept from an earlier test.
        SdkUiActivity.sdkUiActivity = null
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /** 打开SDK界面：没有 page 时走登录，结果记在 result */
    fun open(page: String? = null): SdkUiActivity {
        // With no page given, the login outcome is stored in result. Otherwise the named page is
        // shown.
        if (page == null) SdkUiPresenter.instance.login(game) { result = it } else SdkUiPresenter.instance.showSdkUi(game, page)
        return startedUi()
    }

    /** 游戏界面上刚打开的SDK界面 */
    fun startedUi(): SdkUiActivity {
        // Takes the first intent the game started that targets SdkUiActivity. It throws if there
        // is none.
        val intent = generateSequence { shadowOf(game).nextStartedActivity }
            .first { it.component?.className == SdkUiActivity::class.java.name }
        // The activity is built from that intent, and the looper is idled so that its first page
        // is attached.
        return Robolectric.buildActivity(SdkUiActivity::class.java, intent).setup().get().also { idle() }
    }

    /** 在服务器上注册一个邮箱账号 */
    fun register(email: String, pwd: String) = runBlocking {
        UserTaskPresenter.sendEmailCode(email, EmailCodeType.REGISTER.type)
        UserTaskPresenter.register(RegisterData().apply { this.email = email; password = pwd; verifyCode = server.emailCode(email) })
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun SdkUiActivity.page() = curFragment!!.tag

    fun SdkUiActivity.view(name: String) = curFragment!!.findView(name)!!

    fun SdkUiActivity.text(name: String) = (view(name) as TextView).text.toString()

    /**
     * Runs the main looper after the click, so toasts and page changes are visible at once.
     */
    fun SdkUiActivity.tap(name: String) = view(name).performClick().also { idle() }

    /**
     * Unlike tap, this does not idle the looper.
     */
    fun SdkUiActivity.type(name: String, text: String) = (view(name) as TextView).setText(text)

    /**
     * Gives null when no toast has been shown.
     */
    fun toast() = (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString()
}
