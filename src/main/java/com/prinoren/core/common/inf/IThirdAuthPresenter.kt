/*
 * Manages third-party login presenters: a registry builds them by reflection from a string-array
 * resource and sends each request to one of them by tag. A caller uses the companion's reqAuth,
 * which cancels and waits out any running request, flags the chosen presenter, then runs its
 * instance reqAuth. That default polls authResult on the IO dispatcher until the implementation
 * stores a result through makeThirdAuthResult, the request is cancelled, or two minutes pass.
 * authResult, isCancelled and needOpenIdsTurbo are the state shared between the poller and each
 * implementation. Last-login info comes from the store platform's presenter first, otherwise from
 * SharedPreferences.
 */
package com.prinoren.core.common.inf

import android.app.Activity
import androidx.fragment.app.Fragment
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

interface IThirdAuthPresenter {

    /**
     * Implementations call this from their own callbacks to hand a result to the reqAuth loop that
     * is waiting for it.
     */
    fun makeThirdAuthResult(thirdAuthResult: ThirdAuthResult) {
        authResult = thirdAuthResult
    }

    suspend fun reqAuth(
        activity: Activity,
        fragment: Fragment? = null
    ): ThirdAuthResult = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        while (authResult == null && !isCancelled) {
            // After 120000 ms a TIMEOUT result is stored, so the loop condition fails on its next
            // check.
            if (System.currentTimeMillis() - startTime > 120000L) {
                // 超时错误码 && 超时提示
                makeThirdAuthResult(
                    ThirdAuthResult(
                        failCode = CommonStatusCode.TIMEOUT.code,
                        failMsg = CommonStatusCode.TIMEOUT.des
                    )
                )
            }
            try {
                // This is a blocking 50 ms wait on an IO thread; if it is interrupted, yield gives
                // the coroutine a point where cancellation is checked.
                Thread.sleep(50)
            } catch (e: Throwable) {
                yield()
            }
        }

        // A cancel becomes CANCEL only when no result has arrived; a result stored before the
        // cancel is still returned.
        if (isCancelled && authResult == null) {
            // 取消错误码 && 取消提示
            makeThirdAuthResult(
                ThirdAuthResult(
                    failCode = CommonStatusCode.CANCEL.code,
                    failMsg = CommonStatusCode.CANCEL.des
                )
            )
        }

        // The result is returned and the field is reset, so the next request on this same
        // presenter starts empty.
        authResult!!.apply {
            authResult = null
        }
    }

    fun undoAuth(
        activity: Activity,
        fragment: Fragment? = null,
        callback: (() -> Unit)? = null
    )

    /**
     * The empty default makes the companion's getLastLoginInfo fall back to SharedPreferences.
     */
    fun getLastLoginInfo(key: String): String? {
        return ""
    }

    fun setLastLoginInfo(map: Map<String, Any>) {}

    var authResult: ThirdAuthResult?
    var isCancelled: Boolean
    var needOpenIdsTurbo: Boolean

    companion object {
        const val SP_KEY_LASTLOGINPLATFORMTYPE = "lastLoginPlatformType"
        const val SP_KEY_LASTLOGINPLATFORMTOKEN = "lastLoginPlatformToken"
        const val SP_KEY_LASTLOGINTHIRDUID = "lastLoginThirdUId"
        const val SP_KEY_LASTLOGINPWDLENGHT = "lastLoginPwdLength"
        const val SP_KEY_LASTLOGINPWD = "lastLoginPwd"
        const val SP_KEY_LASTLOGINEMAIL = "lastLoginEmail"
        const val SP_KEY_ISFIRSTLOGIN = "isFirstLogin"
        const val SP_KEY_LASTLOGINPLATFORMUID = "lastLoginPlatformUid"

        /**
         * Presenter of the request now running, or null when none is running.
         */
        @Volatile
        private var iPreThirdAuthPresenter: IThirdAuthPresenter? = null
        /**
         * Maps platform name to a lazily built presenter; no class is loaded until its value is
         * first read.
         */
        private val THIRDAUTHPRESENTERS = mutableMapOf<String, Lazy<IThirdAuthPresenter>>()

        // 通过反射找到需要的Presenter
        fun setUp() {
            // 取到所有实现类,形式是
            //                <item>SPacePlatform , com.prinoren.spacecore.presenter.SpaceThirdAuthPresenter</item>
            //                <item>GooglePlatform , com.prinoren.googlecore.presenter.GoogleThirdAuthPresenter</item>
            val entries = ResourceUtil.findStringArrayByName("thirdAuthPresenters") ?: return
            for (entry in entries) {
                // Each entry is "platform , class" and both parts are trimmed; an entry with no
                // comma makes clsInfo[1] throw.
                val clsInfo = entry.split(",")
                val platformName = clsInfo[0].trim()
                val className = clsInfo[1].trim()
                THIRDAUTHPRESENTERS[platformName] = lazy {
                    // 通过反射拿到所有的Presenter
                    val clazz = Class.forName(className)
                    // Expects a public getInstance method with no arguments on the named class.
                    val ins = clazz.getMethod("getInstance").invoke(clazz)
                    // 所有Presenter统一的方法取出
                    ins as IThirdAuthPresenter
                }
            }
        }

        fun useLoginBox(platform: String?): Boolean {
            if (platform.isNullOrEmpty()) return false
            // The name is first normalized through PlatformDef, and reading value builds the
            // presenter on first use.
            return THIRDAUTHPRESENTERS[PlatformDef.getPlatformDefByName(platform).platformName]?.value != null
        }

        fun getLastLoginInfo(key: String): String {
            // A missing store presenter or a null value becomes "" through orEmpty, which leads to
            // the fallback below.
            val storePresenterValue =
                THIRDAUTHPRESENTERS[PlatformDef.STOREPLATFORM.platformName]?.value?.getLastLoginInfo(
                    key
                ).orEmpty()

            if (storePresenterValue.isNotEmpty()) {
                return storePresenterValue
            }

            return when (key) {
                // The platform type is stored as an Int and returned as its decimal string.
                SP_KEY_LASTLOGINPLATFORMTYPE -> SharedPreferencesUtils.getInt(key).toString()
                SP_KEY_LASTLOGINPLATFORMTOKEN -> SharedPreferencesUtils.getString(key)
                SP_KEY_LASTLOGINTHIRDUID -> SharedPreferencesUtils.getString(key)
                SP_KEY_LASTLOGINPLATFORMUID -> SharedPreferencesUtils.getString(key)
                else -> ""
            }
        }

        fun setLastLoginInfo(map: Map<String, Any>) {
            // Writes to SharedPreferences first, then passes the same map to the store presenter
            // if one is registered.
            SharedPreferencesUtils.setMap(map)
            THIRDAUTHPRESENTERS[PlatformDef.STOREPLATFORM.platformName]?.value?.setLastLoginInfo(map)
        }

        suspend fun reqAuth(
            needOpenIdsTurbo: Boolean,
            tag: String,
            activity: Activity,
            fragment: Fragment? = null,
        ): ThirdAuthResult {
            // 取消上一个，等它的等待结束：同一个 Presenter 的取消标记在那之后才重置
            iPreThirdAuthPresenter?.isCancelled = true
            // Checks every 50 ms until the previous call's finally block sets the field to null.
            while (iPreThirdAuthPresenter != null) delay(50)

            // An unregistered tag makes the !! throw here before any wait starts.
            iPreThirdAuthPresenter =
                THIRDAUTHPRESENTERS[tag]!!.value.apply {
                    // 设置当前
                    isCancelled = false
                    this.needOpenIdsTurbo = needOpenIdsTurbo
                }

            return try {
                iPreThirdAuthPresenter!!.reqAuth(activity = activity, fragment = fragment)
            } finally {
                // Cleared, also when the wait fails, so a later call neither cancels a presenter
                // that already finished nor waits for it.
                iPreThirdAuthPresenter = null
            }
        }

        fun undoAuth(
            tag: String,
            activity: Activity,
            fragment: Fragment? = null,
            callback: (() -> Unit)? = null
        ) {
            // An unregistered tag is ignored here, unlike in reqAuth.
            THIRDAUTHPRESENTERS[tag]?.value?.undoAuth(
                activity = activity,
                fragment = fragment,
                callback = callback
            )
        }
    }
}
