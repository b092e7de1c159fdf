package com.prinoren.appevents

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.firebase.FirebaseRemoteConfigHelper
import com.prinoren.startGameLifecycles
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun configIsTypedFallsBackAndKeepsTheAbFlag() {
        FirebaseRemoteConfig.serverValues.putAll(mapOf("abkey_b" to "2", "abkey_a" to "1", "max_level" to "42",
            "ratio" to "0.5", "notice_enabled" to "true"))
        startGameLifecycles()
        val config = FirebaseRemoteConfigHelper.instance
        assertEquals(42L, config.getConfig("max_level", FirebaseRemoteConfigHelper.LONG, 0L))
        assertEquals(0.5, config.getConfig("ratio", FirebaseRemoteConfigHelper.DOUBLE, 0.0))
        assertEquals(true, config.getConfig("notice_enabled", FirebaseRemoteConfigHelper.BOOLEAN, false))
        // 只在随应用发布的默认值里
        assertEquals(false, config.getConfig("show_rate_us", FirebaseRemoteConfigHelper.BOOLEAN, true))
        assertEquals("none", config.getConfig("missing", FirebaseRemoteConfigHelper.STRING, "none"))
        assertEquals("abkey_a=1&abkey_b=2", SharedPreferencesUtils.getString("abTestFlag"))
    }
}
