/*
 * Runs the first launch of the whole app once under Robolectric, passing between the launch, game
 * and SDK activities through the intents each one starts, with the fake server answering the SDK.
 * The main looper only advances when idled, so each step idles it before the next reads state.
 */
package com.rensarix.game

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.nirvana.android.GameActivity
import com.nirvana.channel.ChannelAgent
import com.prinoren.core.app.SdkLaunchActivity
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.server.SdkServer
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.SdkUiActivity
import com.prinoren.waitFor
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * README 的启动命令（测试运行不收它，名字不以 Test 结尾）：像设备上那样启动应用，服务器用替身；
 * 游戏只做初始化和登录（首次安装玩家先同意用户协议），打印游戏收到的每个事件，把到达的界面截图存到 target/start.png
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartGame {
    @Test
    fun start() {
        val server = SdkServer.startForApp()
        ChannelAgent.addGameListener { event, data -> println("game event: $event ${data ?: ""}") }
        // 桌面启动：启动页显示闪屏，到时打开游戏界面，游戏界面创建 MainAgent（onCreate 里初始化SDK）
        val launch = Robolectric.buildActivity(SdkLaunchActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // Moves the paused main looper's clock 11 seconds forward so the splash's delayed start of
        // the game has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        val game = Robolectric.buildActivity(GameActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        println("game activity started, agent ${game.agent.javaClass.name}")
        // 游戏加载时SDK向服务器初始化，加载完游戏初始化并登录
        waitFor("the SDK's init", 30000) { CommonDataDepot.configLiveData.value != null }
        game.initialize()
        game.login("")
        // The SDK page is built from the intent login started, since Robolectric does not create
        // started activities by itself.
        val ui = Robolectric.buildActivity(SdkUiActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // 首次安装先弹用户协议：玩家勾选两项并同意，回到登录页
        println("SDK page shown: ${ui.curFragment?.tag}; the player accepts it")
        for (name in listOf("checkbox_agreement_service", "checkbox_agreement_privacy", "agreement_agree")) {
            ui.curFragment!!.findView(name)!!.performClick()
            // Idles after each click so its posted work is done before the next view is looked up.
            shadowOf(Looper.getMainLooper()).idle()
        }
        val decor = ui.window.decorView
        // Under the xxhdpi, 360 by 640 dp qualifiers the screen is 1080 by 1920 pixels; NATIVE
        // graphics mode makes draw put real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // A relative path, resolved from the working directory; the target folder must already
        // exist or opening the stream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SDK page shown: ${ui.curFragment?.tag}; screenshot: target/start.png")
        server.stop()
    }
}
