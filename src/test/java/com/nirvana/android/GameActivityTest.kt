/*
 * Checks that GameActivity loads the channel agent class named in config, forwards each activity
 * lifecycle and system callback to it in order, and passes the game's own calls through it.
 * RecordingAgent logs every forwarded callback into calls and answers initialize, login, logout
 * and exit by firing the matching game events, which the test collects through a game listener.
 * The test first drives the lifecycle, then clears the log and checks the game-facing calls, so
 * each list holds one kind of traffic.
 */
package com.nirvana.android

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.nirvana.channel.ChannelAgent
import com.nirvana.channel.ConfigHelper
import com.prinoren.core.app.TestSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 渠道 agent：记下游戏界面转来的回调，游戏的调用按渠道的方式回给游戏 */
class RecordingAgent : ChannelAgent() {
    /**
     * Forwarded callbacks in arrival order; the test compares it with an exact list, so any extra
     * or reordered call fails.
     */
    val calls = mutableListOf<String>()
    /**
     * Fires two events: initialized with true, then a reserve event with a fixed JSON payload,
     * matching the first two entries the test expects in events.
     */
    override fun initialize() { triggerInitializedEvent(true); triggerReserveEvent("""{"type":"continent","eventValue":"AS"}""") }
    /**
     * The token is built from the user info, so login("u1") yields the token t-u1.
     */
    override fun login(userInfo: String) = triggerLoginEvent("""{"token":"t-$userInfo"}""")
    override fun logout(userInfo: String) = triggerLogoutEvent()
    override fun pay(userInfo: String, orderID: String, productID: String, amount: Double) { calls += "pay $orderID $amount" }
    override fun onExit() = triggerExitEvent()
    override fun reportCreateRole(userInfo: String) { calls += "createRole" }
    override fun reportLoginRole(userInfo: String) { calls += "loginRole" }
    override fun reportLevelUp(userInfo: String) { calls += "levelUp" }
    override fun reserveCallback(message: String) { calls += "reserve $message" }
    /**
     * Also asserts that the activity registered as current is already the GameActivity when
     * onCreate reaches the agent.
     */
    override fun onCreate(savedInstanceState: Bundle?) { calls += "create"; assertSame(GameActivity::class.java, ActivityManager.getActivity().javaClass) }
    override fun onStart() { calls += "start" }
    override fun onResume() { calls += "resume" }
    override fun onPause() { calls += "pause" }
    override fun onStop() { calls += "stop" }
    override fun onRestart() { calls += "restart" }
    override fun onDestroy() { calls += "destroy" }
    override fun onNewIntent(intent: Intent) { calls += "newIntent" }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { calls += "result $requestCode" }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) { calls += "permissions $requestCode" }
    override fun onConfigurationChanged(newConfig: Configuration) { calls += "configuration" }
    override fun onSaveInstanceState(outState: Bundle) { calls += "save" }
    override fun onWindowFocusChanged(hasFocus: Boolean) { calls += "focus $hasFocus" }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class GameActivityTest {
    @Test
    fun gameActivityRunsTheConfiguredAgentAndDeliversItsEvents() {
        // Set before the activity is built, since the agent already receives onCreate during
        // setup.
        ConfigHelper.overrides["channel_agent"] = RecordingAgent::class.java.name
        val events = mutableListOf<String>()
        ChannelAgent.addGameListener { event, data -> events += "$event $data" }
        val controller = Robolectric.buildActivity(GameActivity::class.java, Intent("com.prinoren.action.main")).setup()
        val game = controller.get()
        val agent = game.agent as RecordingAgent
        assertEquals("false", ConfigHelper.getConfig("channel_sdk_debug"))

        controller.windowFocusChanged(true).newIntent(Intent()).saveInstanceState(Bundle())
            .configurationChange(Configuration(game.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        shadowOf(game).callOnActivityResult(7, 0, null)
        game.onRequestPermissionsResult(8, arrayOf("p"), intArrayOf(0))
        // The restart in the middle is why start and resume appear twice in the expected list.
        controller.pause().stop().restart().resume().pause().stop().destroy()
        assertEquals(listOf("create", "start", "resume", "focus true", "newIntent", "save", "configuration",
            "result 7", "permissions 8", "pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"), agent.calls)

        agent.calls.clear()
        game.initialize(); game.login("u1"); game.logout("u1"); game.exit()
        game.pay("{}", "o1", "p1", 4.99); game.reportCreateRole("{}"); game.reportLoginRole("{}"); game.reportLevelUp("{}")
        game.reserveCallback("""{"type":"rate_game"}""")
        // Logout and exit events carry no data, so the listener's template renders them as "logout
        // null" and "exit null".
        assertEquals(listOf("initialized true", """reserve {"type":"continent","eventValue":"AS"}""", """login {"token":"t-u1"}""",
            "logout null", "exit null"), events)
        // Pay, the role reports and reserveCallback are only recorded by the agent and fire no
        // game event, so they appear here and not in events.
        assertEquals(listOf("pay o1 4.99", "createRole", "loginRole", "levelUp", """reserve {"type":"rate_game"}"""), agent.calls)
    }
}
