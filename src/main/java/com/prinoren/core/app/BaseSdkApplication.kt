/*
 * Base Application for the SDK: it sets logging flags from properties, logs package and signing
 * details, and forwards process and activity events to IGameLifecycle plug-ins built by reflection
 * from a string-array resource. Subclasses supply attachBaseSdkContext, called with the
 * locale-adjusted context after it is attached, and onSdkCreate, called during onCreate in the
 * main process only. Activity callbacks update ContextUtil's activity tracking where they need to,
 * then call either the game or the plain hook of each plug-in, as isGameActivity decides. In the
 * main process, any activity created before SdkLaunchActivity has run is redirected to it. A
 * device id is produced once in the background and kept in shared preferences.
 */
package com.prinoren.core.app

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.collection.ArrayMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.prinoren.core.common.adid.AdidServiceConnection
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.DebugUtils
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.MgUtils
import com.prinoren.core.common.util.ProcessUtil
import com.prinoren.core.common.util.PropertiesUtil
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.permission.PermissionChecker
import java.util.Locale
import java.util.UUID

abstract class BaseSdkApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Set once SdkLaunchActivity is created in this process and never cleared, so
     * onActivityCreated redirects only until that first launch.
     */
    private var hasRunSdkLaunchActivity = false
    abstract fun attachBaseSdkContext(base: Context)

    abstract fun onSdkCreate()

    /**
     * Built on first use, which is in onCreate; it keeps the resource array's order and stays
     * fixed for the life of the process.
     */
    private val gameLifecycles: List<IGameLifecycle> by lazy {
        getGameLifecycleItems()
    }

    private val isMainProcess: Boolean by lazy {
        checkIsMainProcess()
    }

    private fun checkIsMainProcess(): Boolean {
        return ProcessUtil.isMainProcess(this, ProcessUtil.getMainProcessName(this))
    }

    /**
     * Log and debug flags are set before the diagnostic block below, so MgLog output follows them.
     */
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        // The value is lowercased and compared to "true", so "TRUE" turns logging on, while a
        // missing key falls back to "false" and an empty or null value also leaves it off.
        val mgLogTag = PropertiesUtil.getString(this, "log.tag.mglog", "false")
        Log.e("MgLog", "MgLog Tag的值为:$mgLogTag")
        val isEnableLog =
            if (TextUtils.isEmpty(mgLogTag)) false else "true" == mgLogTag?.lowercase(
                Locale.getDefault()
            )
        DebugUtils.getInstance().enableLog(isEnableLog)
        val mgDebugTag = PropertiesUtil.getString(this, "log.tag.mgdebug", "false")
        Log.e("MgLog", "MgDebug Tag的值为:$mgDebugTag")
        val isEnableDebug =
            if (TextUtils.isEmpty(mgDebugTag)) false else "true" == mgDebugTag?.lowercase(Locale.getDefault())
        DebugUtils.getInstance().enableDebug(isEnableDebug)
        val sb = StringBuilder()
        sb.append(" \n \t PackageName->").append(packageName)
        try {
            // If the package lookup fails, only the version line is lost; the rest of the block is
            // still logged.
            val info = packageManager.getPackageInfo(packageName, 0)
            sb.append("\n \t APK_VERSION_NAME->").append(info.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sb.append("\n \t SDK_VERSION_NAME->").append("3.0.18")
            .append("\n \t SHA1->").append(MgUtils.getSHA1(this)).append("\n \t SHA256->")
            .append(MgUtils.getSHA256(this)).append("\n \t KeyHash->")
            .append(MgUtils.getKeyHash(this))
        MgLog.d(sb.toString())
        // onSdkCreate runs before the plug-ins' onApplicationCreate, and only in the main process,
        // while plug-ins are notified in every process.
        if (isMainProcess) {
            onSdkCreate()
        }
        for (gameLifecycle in gameLifecycles) {
            gameLifecycle.onApplicationCreate(this)
        }
        genDeviceId()
    }

    /**
     * Picks an id in the background: the advertising id if usable, else the Android ID, else a
     * random UUID, and stores it encoded under "adDeviceId".
     */
    private fun genDeviceId() {
        // Any non-empty stored value ends the method, so once an id has been saved later launches
        // skip the lookup.
        val deviceId = SharedPreferencesUtils.getString("adDeviceId")
        if (!TextUtils.isEmpty(deviceId)) {
            return
        }
        RunnableHandler.runWithCoroutine(suspendBlock = {
            var id: String? = null

            try {
                // getAdvertisingIdInfo blocks and must not run on the main thread, so it stays
                // inside suspendBlock; any exception falls through to the Android ID.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ContextUtil.getApplicationContext())
                // The advertising id is used only when ad tracking is not limited and it differs
                // from the compared constant; otherwise the next source is tried.
                if (!adInfo.isLimitAdTrackingEnabled && "00000000-0000-0000-0000-000000000000" != adInfo.id) {
                    return@runWithCoroutine adInfo.id
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            id = MgUtils.getAndroidID(this)
            if (TextUtils.isEmpty(id)) {
                // Last resort: a random UUID with its dashes removed, so 36 characters become 32
                // hex characters.
                id = UUID.randomUUID().toString()
                id = id.replace("-", "")
            }
            id
        }, postBlock = { deviceId ->
            if (TextUtils.isEmpty(deviceId)) {
                // An empty id leads to a bind to an external id service instead; nothing is
                // written to preferences in this branch.
                try {
                    val conn = AdidServiceConnection()
                    val intent = Intent("com.uodis.opendevice.OPENIDS_SERVICE")
                    intent.setPackage("com.huawei.hwid")
                    //绑定华为HMS服务，来获取OAID标识
                    val result = ContextUtil.getApplicationContext().bindService(
                        intent,
                        conn,
                        BIND_AUTO_CREATE
                    )
                    MgLog.d("bindService result: $result")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else {
                // Checked again so that an id stored while the lookup ran is not overwritten; the
                // stored form is compressed and encoded, not the raw id.
                val storedId = SharedPreferencesUtils.getString("adDeviceId")
                if (TextUtils.isEmpty(storedId)) {
                    SharedPreferencesUtils.setString(
                        "adDeviceId",
                        Base64Coder.compressAndEncode(deviceId!!, true)
                    )
                }
            }
        })
    }

    /**
     * ContextUtil gets the application first; super and the subclass hook both receive the same
     * locale-adjusted context.
     */
    override fun attachBaseContext(base: Context) {
        ContextUtil.setApplicationContext(this)
        val newContext = ResourceUtil.changeLocale(base, null)
        super.attachBaseContext(newContext)
        attachBaseSdkContext(newContext)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null saved state means the activity is being recreated, which is logged as a
        // memory restart.
        if (savedInstanceState != null) {
            MgLog.e("MEMORYRESTART->activity:" + activity.localClassName)
        }
        MgLog.e("onActivityCreated" + activity.javaClass.name)
        ContextUtil.addActivity(activity, false)
        if (isMainProcess) {
            //检查Activity的onCreate阶段
            if (activity is SdkLaunchActivity) {
                hasRunSdkLaunchActivity = true //SdkLaunchActivity不需要拦截
            }
            // Any other activity created first is left open, while SdkLaunchActivity is started on
            // top of it with these flags.
            if (!hasRunSdkLaunchActivity) {
                val intent = Intent(this, SdkLaunchActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                )
                // The intercepted activity's extras are copied, so the launch activity gets the
                // same data.
                intent.putExtras(activity.intent)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0) //去掉动画
            }
        }
        ResourceUtil.changeLocale(activity, null) //activity里面获取的应用的配置信息可能是application的，所以多加一步
        // Each plug-in gets either the game hook or the plain hook, never both, for the same
        // activity.
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityCreate(activity)
            } else {
                gameLifecycleItem.onActivityCreate(activity)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The navigation bar is hidden again only if ContextUtil already holds a current activity
        // that has a window.
        if (ContextUtil.isCurrentActivityInitialized()) {
            if (ContextUtil.getCurrentActivity().window != null) {
                ScreenUtil.getInstance(this).hideNavigationBar(ContextUtil.getCurrentActivity().window)
            }
        }
        ResourceUtil.changeLocale(this, null) //语言切换
    }

    override fun onActivityStarted(activity: Activity) {
        ContextUtil.addActivity(activity, false)
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityStart(activity)
            } else {
                gameLifecycleItem.onActivityStart(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Resume passes true to addActivity, while create and start pass false.
        ContextUtil.addActivity(activity, true)
        ContextUtil.onActivityResume(activity)
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityResume(activity)
            } else {
                gameLifecycleItem.onActivityResume(activity)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        ContextUtil.onActivityPaused(activity)
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityPause(activity)
            } else {
                gameLifecycleItem.onActivityPause(activity)
            }
        }
    }

    /**
     * Stop only notifies plug-ins; ContextUtil tracking is not changed here.
     */
    override fun onActivityStopped(activity: Activity) {
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityStop(activity)
            } else {
                gameLifecycleItem.onActivityStop(activity)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        MgLog.e("onActivityDestroyed" + activity.javaClass.name)
        ContextUtil.destroyActivity(activity)
        // The insets listener is removed before plug-ins see the destroy.
        ScreenUtil.getInstance(activity).removeOnApplyWindowInsetsListener(activity)
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityDestroy(activity)
            } else {
                gameLifecycleItem.onActivityDestroy(activity)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * Not a framework callback: activities must forward their results here for plug-ins to receive
     * them.
     */
    fun onActivityForResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityResult(activity, requestCode, resultCode, data)
            } else {
                gameLifecycleItem.onActivityResult(activity, requestCode, resultCode, data)
            }
        }
    }

    fun onActivityPermissionResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // PermissionChecker handles the result before any plug-in sees it.
        PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (gameLifecycleItem in gameLifecycles) {
            if (isGameActivity(activity)) {
                gameLifecycleItem.onGameActivityPermissionResult(
                    activity,
                    requestCode,
                    permissions,
                    grantResults
                )
            } else {
                gameLifecycleItem.onActivityPermissionResult(
                    activity,
                    requestCode,
                    permissions,
                    grantResults
                )
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        MgLog.e("--------onLowMemory--------")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // A level missing from MEMORYSTATUS logs its description as null.
        MgLog.e("onTrimMemory->$level des->${MEMORYSTATUS[level]}")
    }

    /**
     * Trims each name and instantiates it through ReflectUtil, keeping only IGameLifecycle
     * instances; a missing array gives an empty list, and then every forwarding loop does nothing.
     */
    private fun getGameLifecycleItems(): List<IGameLifecycle> {
        val lifecycles: MutableList<IGameLifecycle> = ArrayList()
        val lifecycleArray = ResourceUtil.findStringArrayByName("sdk_game_lifecycle")
        if (lifecycleArray != null) {
            for (lifecycleName in lifecycleArray) {
                val item = ReflectUtil.getClassInstance<Any?>(lifecycleName.trim())
                if (item is IGameLifecycle) {
                    lifecycles.add(item)
                }
            }
        }
        return lifecycles
    }

    companion object {
        /**
         * Maps trim levels to their constant names for the onTrimMemory log only; it is filled
         * once in init.
         */
        var MEMORYSTATUS: ArrayMap<Int, String> = ArrayMap()
        /**
         * Read once from application meta-data and reused for every isGameActivity check.
         */
        private val gameActivityName: String? by lazy {
            ResourceUtil.getApplicationMetaData("com.prinoren.action.main")
        }

        init {
            MEMORYSTATUS[ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE] =
                "TRIM_MEMORY_RUNNING_MODERATE"
            MEMORYSTATUS[ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW] = "TRIM_MEMORY_RUNNING_LOW"
            MEMORYSTATUS[ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL] =
                "TRIM_MEMORY_RUNNING_CRITICAL"
            MEMORYSTATUS[ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN] = "TRIM_MEMORY_UI_HIDDEN"
            MEMORYSTATUS[ComponentCallbacks2.TRIM_MEMORY_BACKGROUND] = "TRIM_MEMORY_BACKGROUND"
            MEMORYSTATUS[ComponentCallbacks2.TRIM_MEMORY_MODERATE] = "TRIM_MEMORY_MODERATE"
            MEMORYSTATUS[ComponentCallbacks2.TRIM_MEMORY_COMPLETE] = "TRIM_MEMORY_COMPLETE"
        }

        /**
         * With no meta-data value, an activity counts as a game activity when its intent action
         * matches; with a value such as a class named GameActivity, only an activity whose full
         * class name equals it counts.
         */
        @JvmStatic
        fun isGameActivity(activity: Activity): Boolean {
            return if (TextUtils.isEmpty(gameActivityName)) {
                activity.intent.action == "com.prinoren.action.main"
            } else activity.javaClass.name == gameActivityName
        }
    }
}
