/*
 * Tests the core utilities: resource lookup by name, preferences, Base64 with compression, signed
 * JSON through GsonUtil and OkHttpUtil, and window-insets listeners in ScreenUtil. Each test sets
 * the application context first, since the utilities read resources and preferences through it.
 * The signing checks rebuild the expected sign from the bean's fields, the timestamp Gson wrote
 * and the key resource, then show that a field changed after signing fails verification, both when
 * parsing and when a local HTTP server alters the reply.
 */
package com.prinoren.core.common

import android.app.Activity
import android.view.WindowInsets
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.core.common.bean.SignAble
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MD5Util
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.core.common.util.http.OkHttpUtil
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A bean whose fields are signed when serialized and checked when parsed.
 */
class SignedBean(var name: String = "", var amount: Int = 0) : SignAble()

class OtherActivity : Activity()

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class CoreCommonTest {

    @Before
    fun setUp() {
        ContextUtil.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun resourcesAreFoundByName() {
        assertEquals("com.prinoren.googlepay.StorePayPresenter", ResourceUtil.findStringByName("pay_presenter"))
        // Missing names give a different default per lookup: an empty string here, -1 for a
        // drawable id and null for a string array.
        assertEquals("", ResourceUtil.findStringByName("no_such_string"))
        assertEquals(1051, ResourceUtil.findIntegerByName(ContextUtil.getApplicationContext(), "pay_channel_id"))
        assertTrue(ResourceUtil.findDrawableIdByName("et_cursor") > 0)
        assertEquals(-1, ResourceUtil.findDrawableIdByName("no_such_drawable"))
        assertNull(ResourceUtil.findStringArrayByName("no_such_array"))
        assertTrue(ResourceUtil.getStringFromAssets("area", "").contains("\"US\""))
    }

    @Test
    fun preferencesKeepValues() {
        SharedPreferencesUtils.setMap(mapOf("s" to "v", "i" to 7, "gone" to null))
        SharedPreferencesUtils.setString("gone", "x")
        // A null value in setMap removes the key, so the later read of gone returns the
        // empty-string default.
        SharedPreferencesUtils.setMap(mapOf("gone" to null))
        assertEquals("v", SharedPreferencesUtils.getString("s"))
        assertEquals(7, SharedPreferencesUtils.getInt("i"))
        assertEquals("", SharedPreferencesUtils.getString("gone"))
        // The second argument is the default, so an unset key yields null rather than false.
        assertNull(SharedPreferencesUtils.getBoolean("b", null))
        SharedPreferencesUtils.setBoolean("b", true)
        assertEquals(true, SharedPreferencesUtils.getBoolean("b", null))
    }

    @Test
    fun base64CoderRoundTrips() {
        val text = "device-id 设备 +/="
        assertEquals(text, Base64Coder.decodeAndUnCompress(Base64Coder.compressAndEncode(text, true), true))
        // Input that is not valid Base64 decodes to null.
        assertNull(Base64Coder.decodeAndUnCompress("not base64 !", true))
        assertEquals("aGk=", Base64Coder.encodeString("hi"))
    }

    @Test
    fun gsonSignsAndVerifies() {
        val json = GsonUtil.instance.toJson(SignedBean("a", 5))
        val timestamp = Regex("\"timestamp\":(\\d+)").find(json)!!.groupValues[1]
        val key = ResourceUtil.findStringByName("prinoRenKey")
        // The signed string lists fields as key=value joined by &, amount before name and string
        // values quoted, followed by the timestamp and the key.
        assertTrue(json.contains("\"sign\":\"" + MD5Util.md5Hex("amount=5&name=\"a\"$timestamp$key") + "\""))

        assertTrue(GsonUtil.instance.fromJson<SignedBean>(json, SignedBean::class.java).isVerified)
        val tampered = json.replace("\"amount\":5", "\"amount\":6")
        // Changing one field after signing makes isVerified false.
        assertFalse(GsonUtil.instance.fromJson<SignedBean>(tampered, SignedBean::class.java).isVerified)
    }

    @Test
    fun okHttpPostsJsonAndRefusesBadAnswers() {
        var tamper = false
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/echo") { exchange ->
            var body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // When set, the server echoes the body with one field changed, so the reply's sign no
            // longer matches.
            if (tamper) body = body.replace("\"amount\":5", "\"amount\":6")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/echo"
        try {
            val answer = OkHttpUtil.instance.postJsonData(url, SignedBean("a", 5), SignedBean::class.java)
            assertEquals(5, answer!!.amount)
            tamper = true
            // A reply that fails verification comes back as null.
            assertNull(OkHttpUtil.instance.postJsonData(url, SignedBean("a", 5), SignedBean::class.java))
        } finally {
            server.stop(0)
        }
        // After the server stops, the failed connection also yields null rather than an exception.
        assertNull(OkHttpUtil.instance.postJsonData(url, SignedBean("a", 5), SignedBean::class.java))
    }

    @Test
    fun insetsReachTheListenersOfLiveActivitiesOnly() {
        val calls = ArrayList<String>()
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        // Registered on an activity that is destroyed before the insets are dispatched.
        ScreenUtil.getInstance(first.get()).addOnApplyWindowInsetsListener(first.get()) { _, insets -> calls += "first"; insets }
        first.destroy()
        val second = Robolectric.buildActivity(OtherActivity::class.java).setup().get()
        ScreenUtil.getInstance(second).addOnApplyWindowInsetsListener(second) { _, insets -> calls += "second"; insets }
        second.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().build())
        // Only the live activity's listener runs; the destroyed one's listener is not called.
        assertEquals(listOf("second"), calls)
    }
}
