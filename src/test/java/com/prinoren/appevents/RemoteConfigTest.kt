/*
 * Checks that FirebaseRemoteConfigHelper returns values converted to the requested type, falls
 * back to bundled defaults and then to the caller's default, and stores the A/B flags in
 * preferences. PublishedConfigApp signs the package and puts values on the config server while the
 * base context is attached, and does nothing on SDK create.
 */
package com.prinoren.appevents

import android.content.Context
import android.content.pm.Signature
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.firebase.FirebaseRemoteConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** 游戏的应用（如 TestSdkApplication，已签名）；启动前控制台上已发布了这些值 */
class PublishedConfigApp : BaseSdkApplication() {
    override fun attachBaseSdkContext(base: Context) {
        shadowOf(base.packageManager).getInternalMutablePackageInfo(base.packageName).signatures = arrayOf(Signature("0102030405"))
        // The A/B keys are given b before a, yet the stored flag lists abkey_a first, as
        // abkey_a=1&abkey_b=2.
        FirebaseRemoteConfig.serverValues.putAll(mapOf("abkey_b" to "2", "abkey_a" to "1", "max_level" to "42",
            "ratio" to "0.5", "notice_enabled" to "true"))
    }

    override fun onSdkCreate() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = PublishedConfigApp::class)
class RemoteConfigTest {
    @Test
    fun configIsTypedFallsBackAndKeepsTheAbFlag() {
        // Runs queued main-thread work first so the fetched values are in place before reading.
        ShadowLooper.idleMainLooper()
        val config = FirebaseRemoteConfigHelper.instance
        assertEquals(42L, config.getConfig("max_level", FirebaseRemoteConfigHelper.LONG, 0L))
        assertEquals(0.5, config.getConfig("ratio", FirebaseRemoteConfigHelper.DOUBLE, 0.0))
        assertEquals(true, config.getConfig("notice_enabled", FirebaseRemoteConfigHelper.BOOLEAN, false))
        // 只在随应用发布的默认值里
        assertEquals(false, config.getConfig("show_rate_us", FirebaseRemoteConfigHelper.BOOLEAN, true))
        // A key in neither the published nor the bundled values returns the caller's default.
        assertEquals("none", config.getConfig("missing", FirebaseRemoteConfigHelper.STRING, "none"))
        assertEquals("abkey_a=1&abkey_b=2", SharedPreferencesUtils.getString("abTestFlag"))
    }
}
