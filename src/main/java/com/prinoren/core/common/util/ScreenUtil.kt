/*
 * Scales design pixel values, measured against a 1080-pixel short screen edge, to real pixels, and
 * sets up full-screen, navigation-bar and display-cutout (notch) modes for activities. getInstance
 * builds a single instance, and its init measures the display once, storing the long edge as
 * screenWidth and the short edge as screenHeight. The notch answer and height are kept in memory
 * and mirrored in shared preferences, so handleNotchInScreen detects only when neither holds a
 * value. requestFullScreen runs the usual order: full-screen flag, notch detection, cutout mode,
 * then hideNavigationBar. The launcher orientation cached by getLauncherOrientation decides which
 * layout hideNavigationBar picks.
 */
package com.prinoren.core.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 屏幕尺寸转换
 */
class ScreenUtil {

    /**
     * 资源
     */
    var res: Resources? = null

    /**
     * 屏幕宽度
     */
    var screenWidth = 0
        private set

    /**
     * 屏幕高度
     */
    var screenHeight = 0
        private set

    /**
     * 屏幕方向
     */
    @Volatile
    private var screenOrientation: Int? = null

    /**
     * 是否有刘海屏
     */
    private var hasNotchInScreen: Boolean? = null

    /**
     * Computed on first read from the boolean resource named useCutout, with false as the fallback
     * argument. The synchronized lazy makes concurrent first reads compute it once.
     */
    val isUseCutout: Boolean by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ResourceUtil.findBoolByName(
            "useCutout", false
        )
    }

    /**
     * 按 Activity 类名保存的 WindowInsets 回调
     */
    private val onApplyWindowInsetsListeners: MutableMap<String, OnApplyWindowInsetsListener> = LinkedHashMap()

    /**
     * 刘海高度
     */
    var notchHeight: Int? = null
        get() {
            // The getter resolves in order: the in-memory value, then 0 when isHasCutout is false,
            // then the stored KEY_NOTCH_HEIGHT, then a scaled default.
            if (field != null) {
                return field
            }
            field = if (!isHasCutout) {
                0
            } else {
                SharedPreferencesUtils.getInteger(KEY_NOTCH_HEIGHT, null)
            }

            // The default is 100 design pixels scaled by the short edge, e.g. 100 on a 1080 short
            // edge or 66 on 720. It is written back to field, so later reads skip the lookups.
            return field ?: getInstance(ContextUtil.getApplicationContext()).getHorizontalPX(100.0).also { field = it }
        }

    /**
     * True only when hasNotchInScreen holds true; both null and false read as false.
     */
    val isHasCutout: Boolean
        get() {
            //8.0 以上且非横屏时，内存中没有值则先读取缓存
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isLandscape(ContextUtil.getApplicationContext())) {
                // Preferences are consulted only on API 26+ while the launcher orientation is not
                // landscape; otherwise only a value already in memory counts.
                if (hasNotchInScreen == null) {
                    hasNotchInScreen = SharedPreferencesUtils.getBoolean(KEY_HAS_NOTCH_IN_SCREEN, null)
                }
            }

            hasNotchInScreen?.also {
                if (it) return true
            }
            return false
        }

    //===============================主要方法区开始==========================================================

    /**
     * 初始化
     */
    private fun init(context: Context) {
        // Set before measuring, so getInstance never calls init again, even when the measurement
        // below falls back to defaults.
        hasInited = true
        res = context.resources
        try {

            val width: Int
            val height: Int
            val wm = context.applicationContext.getSystemService(
                Context.WINDOW_SERVICE
            ) as WindowManager

            // API 30+ reads the current window bounds; older versions use getRealMetrics, which
            // includes the system bar areas.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // R 版本以上采用的api
                val bounds = wm.currentWindowMetrics.bounds
                width = bounds.width()
                height = bounds.height()
            } else {
                //低版本使用
                val outMetrics = DisplayMetrics()
                wm.defaultDisplay.getRealMetrics(outMetrics)
                width = outMetrics.widthPixels
                height = outMetrics.heightPixels
            }

            // Normalises so screenWidth is always the long edge and screenHeight the short edge,
            // whatever the rotation; e.g. portrait 1080x2340 gives width 2340 and height 1080.
            if (width > height) {
                screenWidth = width
                screenHeight = height
            } else {
                screenWidth = height
                screenHeight = width
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // With these defaults a 1080 design value maps to 1080, so scaling leaves design
            // values unchanged.
            screenWidth = 1920
            screenHeight = 1080
        }
    }

    /**
     * 获取 横向 缩放的像素，按屏幕实际高度计算
     * 在1080（高）的屏幕下缩放
     *
     * @param valuePX 以1080高为基准的像素值
     * @return 屏幕像素
     */
    fun getHorizontalPX(valuePX: Double): Int {
        //注：以横屏设计， screenHeight
        return (screenHeight * (valuePX / 1080.0)).toInt()
    }

    /**
     * 获取 竖向 缩放的像素
     * 在1080（高）的屏幕下缩放
     * @param valuePX 以1080高为基准的像素值
     * @return 屏幕像素
     */
    fun getVerticalPX(valuePX: Double): Int {
        // Scales by the short edge and truncates; e.g. 540 design pixels give 540 on a 1080 short
        // edge and 360 on a 720 one.
        return (screenHeight * (valuePX / 1080.0)).toInt()
    }

    /**
     * 隐藏虚拟按键
     */
    fun hideNavigationBar(window: Window?) {
        // A null window or decor view leaves the window untouched.
        if (window == null) {
            return
        }
        val decorView = window.decorView ?: return
        // Read once so both branch conditions below see the same answer.
        val hasCutout = isHasCutout
        // -1 means no flags were chosen; the guard before applying systemUiVisibility checks it.
        var uiFlags = -1
        //1.有刘海屏、未启用刘海区域显示、且游戏在竖屏中运行
        if (hasCutout && !isUseCutout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isLandscape(
                ContextUtil.getApplicationContext()
            )
        ) {
            MgLog.d("凹口屏，竖屏游戏启用非全屏模式")
            // Clears FLAG_FULLSCREEN and sets cutout mode NEVER, so the status bar stays visible
            // beside the notch while the flags below hide only the navigation bar.
            exitFullSreen(window)
            //保留状态栏，只隐藏导航栏
            uiFlags =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION    //隐藏导航栏
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY    //沉浸式粘性模式
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE    //保持布局稳定
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)    //内容区延伸到导航栏下
        } else {//非刘海屏、横屏系列手机，均进入全屏模式
            //2.其余手机 横竖屏、不管是否开启刘海屏 均进入 全屏 状态
            //处理 挖孔屏/水滴屏/刘海/小孔 的全面屏手机上下留黑
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasCutout && isUseCutout) {
                // Content extends into the cutout only when the app opts in through isUseCutout
                // and the platform is API 28+.
                setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            }
            MgLog.d("全屏模式")
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            //隐藏状态栏和导航栏，内容区铺满全屏
            uiFlags =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION    //隐藏底部导航栏
                        or View.SYSTEM_UI_FLAG_FULLSCREEN   //隐藏顶部状态栏
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY    //沉浸式粘性模式
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE   //保持布局稳定
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  //内容区延伸到状态栏下
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        }

        //导航栏、状态栏透明
        window.navigationBarColor = Color.TRANSPARENT
        // Transparent bars let the layout-behind flags show content underneath them.
        window.statusBarColor = Color.TRANSPARENT
        //屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (uiFlags > -1) {
            decorView.systemUiVisibility = uiFlags
        }
    }

    /**
     * Returns the manifest screenOrientation of the first activity that answers the custom action,
     * then of the first ACTION_MAIN activity in this package, else SENSOR_LANDSCAPE. The answer
     * stays cached in the volatile field for the life of the instance.
     */
    fun getLauncherOrientation(context: Context): Int {
        screenOrientation?.also {
            return it
        }

        var resolveInfo = getResolveInfo("com.prinoren.action.main", context)
        resolveInfo?.activityInfo?.also {
            screenOrientation = it.screenOrientation
        } ?: run {
            resolveInfo = getResolveInfo(Intent.ACTION_MAIN, context)
            screenOrientation = resolveInfo?.activityInfo?.screenOrientation ?: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        screenOrientation?.also {
            // UNSPECIFIED is mapped to SENSOR_LANDSCAPE, so isLandscape treats such launchers as
            // landscape.
            if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == it) {
                //非特定方向
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
        // Never null here, because every path above assigns a value.
        return screenOrientation!!
    }

    /**
     * Queries only activities in this app's own package, with no query flags, and returns the
     * first match or null. context must not be null because of the !! operator.
     */
    fun getResolveInfo(action: String?, context: Context?): ResolveInfo? {
        val intent = Intent(action, null)
        intent.setPackage(context!!.packageName)
        val resolveInfoList = context.packageManager.queryIntentActivities(intent, 0)
        return resolveInfoList.firstOrNull()
    }

    /**
     * 截屏
     */
    fun screenshot(activity: Activity): String? {
        // Renders the root view's drawing cache to screenshot.png in the cache directory,
        // overwriting it on each call, and returns the file URI string. It returns null when
        // writing fails with IOException and an empty string on any other exception.
        return try {
            // 获取当前界面的一个View

            val view = activity.window.decorView.findViewById<View>(android.R.id.content)
            val rootView = view.rootView
            rootView.isDrawingCacheEnabled = true
            rootView.buildDrawingCache(true)
            // 创建一个Bitmap，保存View的显示内容
            val bitmap = rootView.getDrawingCache(true)
            var uri: String? = null
            try {
                val file = File(activity.cacheDir.absolutePath, "screenshot.png")
                // createNewFile only returns false when the file already exists; FileOutputStream
                // truncates it either way.
                file.createNewFile()
                uri = file.toURI().toString()
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } //保存为 png
            } catch (e: IOException) {
                uri = null
                e.printStackTrace()
            }
            // Disabled only after compressing, because the bitmap comes from the drawing cache.
            rootView.isDrawingCacheEnabled = false
            bitmap.recycle()
            uri
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * SENSOR orientation is judged by the live display rotation: ROTATION_90 or ROTATION_270
     * counts as landscape.
     */
    fun isLandscape(context: Context): Boolean {
        val orientation = getLauncherOrientation(context)
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR == orientation) {
            //方向由传感器决定，按当前屏幕旋转角度判断
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val rotation = windowManager.defaultDisplay.rotation
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
        }
        // Any value other than the four portrait constants counts as landscape, including
        // SENSOR_LANDSCAPE, USER and FULL_SENSOR.
        return (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != orientation && ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT != orientation
                && ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT != orientation && ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT != orientation)
    }

    /**
     * 请求全屏：隐藏标题栏、顶部状态栏和底部虚拟键，
     * 刘海屏且启用刘海区域显示时，内容延伸到刘海区域
     */
    fun requestFullScreen(activity: Activity) {
        try {
            // Window features must be requested before the content is set, so this is wrapped to
            // let a late call fail without skipping the steps below.
            ContextUtil.addActivity(activity, false) // 添加当前界面
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        //2.隐藏顶部状态栏
        try {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // The cached answer is loaded first, and detection runs only when neither memory nor
            // preferences have one.
            if (hasNotchInScreen == null) {
                hasNotchInScreen = SharedPreferencesUtils.getBoolean(KEY_HAS_NOTCH_IN_SCREEN, null)
            }
            if (hasNotchInScreen == null) {
                //检测是否有刘海屏
                handleNotchInScreen(activity)
            }
            // Reflects the answer known at this point. On the insets path the detection result
            // arrives later, so this may still be false on the first run.
            if (isHasCutout && isUseCutout) {
                //内容延伸到刘海区域
                val window = activity.window
                setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        //3.隐藏虚拟按键
        try {
            // Each step has its own try block, so a failure in one does not skip the next.
            hideNavigationBar(activity.window)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    //退出全屏模式，刘海区域不显示内容
    fun exitFullSreen(window: Window) {
        try {
            //非全屏模式
            setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER)
            val attrs = window.attributes
            // Clears only the FLAG_FULLSCREEN bit and keeps the other flags. The attributes are
            // reassigned so the change is applied.
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attrs
        } catch (e: Exception) {
            MgLog.e("exitFullSreen 发生异常: " + e.message)
        }
    }

    /**
     * 添加 WindowInsets 监听器，按 Activity 类名保存
     * @param onApplyWindowInsetsListener WindowInsets 的监听器
     */
    fun addOnApplyWindowInsetsListener(activity: Activity, onApplyWindowInsetsListener: OnApplyWindowInsetsListener) {
        // Keyed by class name, so a second instance of the same activity class replaces the first
        // one's listener.
        val key = activity.javaClass.name
        onApplyWindowInsetsListeners[key] = onApplyWindowInsetsListener
        // A single combined listener on this decor view forwards the insets to every stored
        // listener in insertion order, including those registered by other activities, and returns
        // the insets unchanged.
        val listener =
            OnApplyWindowInsetsListener { v: View, insets: WindowInsetsCompat ->
                for ((_, value) in onApplyWindowInsetsListeners) {
                    value.onApplyWindowInsets(v, insets)
                }
                insets
            }

        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView, listener)
    }

    /**
     * 界面销毁时移除它的 WindowInsets 监听器，不再持有该界面
     */
    fun removeOnApplyWindowInsetsListener(activity: Activity) {
        // Removes by class name, so this also drops a listener registered by another live instance
        // of the same class.
        onApplyWindowInsetsListeners.remove(activity.javaClass.name)
    }

    interface SafeInsetListener {
        fun onSafeInsetChange(left: Int, top: Int, right: Int, bottom: Int)
    }

    /**
     * 检测并缓存是否有刘海屏
     */
    fun handleNotchInScreen(activity: Activity) {
        // Merges the memory and preference values and returns early if either is known.
        hasNotchInScreen = hasNotchInScreen ?: SharedPreferencesUtils.getBoolean(KEY_HAS_NOTCH_IN_SCREEN, null)
        if (hasNotchInScreen != null) {
            return
        }
        //8.0 以下视为无刘海
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The flow continues after this. The O_MR1 check below fails on these versions, so the
            // else branch recomputes the value with hasNotch and stores it again.
            hasNotchInScreen = false
            SharedPreferencesUtils.setBoolean(KEY_HAS_NOTCH_IN_SCREEN, false)
        }
        //8.1 及以上通过 WindowInsets 获取刘海尺寸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            val window = activity.window
            // Short-edges mode is set so the dispatched insets report the cutout during detection.
            setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            //需要监听特殊机型刘海尺寸
            addOnApplyWindowInsetsListener(activity) { v: View, insets: WindowInsetsCompat ->
                if (hasNotchInScreen == null) {
                    //当获取不到DisplayCutout时，使用对应的api判断是否有刘海屏
                    val displayCutout = insets.displayCutout
                    if (displayCutout != null) {
                        //刘海尺寸大于0才算有刘海
                        notchHeight = 0
                        // The first positive safe inset, checked in the order top, left, right,
                        // bottom, becomes notchHeight; e.g. top 0 and left 88 give 88. When all
                        // four are 0 it stays 0, and hasNotchInScreen becomes false.
                        if (displayCutout.safeInsetTop > 0) {
                            notchHeight = displayCutout.safeInsetTop
                        } else if (displayCutout.safeInsetLeft > 0) {
                            notchHeight = displayCutout.safeInsetLeft
                        } else if (displayCutout.safeInsetRight > 0) {
                            notchHeight = displayCutout.safeInsetRight
                        } else if (displayCutout.safeInsetBottom > 0) {
                            notchHeight = displayCutout.safeInsetBottom
                        }
                        hasNotchInScreen = notchHeight!! > 0
                        if (hasNotchInScreen!!) {
                            // The height is stored only when a notch is found.
                            SharedPreferencesUtils.setInt(KEY_NOTCH_HEIGHT, notchHeight!!)
                        }
                    } else {
                        // When the insets carry no DisplayCutout, the feature and reflection
                        // checks decide.
                        hasNotchInScreen = hasNotch(activity)
                    }

                    // The answer is persisted either way. Later calls then return early, and the
                    // null guard above turns later inset dispatches into no-ops.
                    SharedPreferencesUtils.setBoolean(KEY_HAS_NOTCH_IN_SCREEN, hasNotchInScreen)
                    //有刘海时重新隐藏导航栏
                    if (hasNotchInScreen!!) {
                        hideNavigationBar(activity.window)
                    }
                }

                insets
            }
        } else {
            hasNotchInScreen = hasNotch(activity)
            SharedPreferencesUtils.setBoolean(KEY_HAS_NOTCH_IN_SCREEN, hasNotchInScreen)
        }
        // This covers the synchronous branch. On the insets path the listener itself re-hides the
        // navigation bar once a notch is found.
        if (isHasCutout) {
            hideNavigationBar(activity.window)
        }
    }

    /**
     * 设置刘海屏展示模式，低版本没有该属性时忽略
     * @param window  Activity的window
     * @param cutoutMode 刘海模式
     */
    private fun setCutoutMode(window: Window, cutoutMode: Int) {
        try {
            val attributes = window.attributes
            // layoutInDisplayCutoutMode exists only from API 28. On older platforms the field
            // access fails with an Error, which the second catch absorbs.
            attributes.layoutInDisplayCutoutMode = cutoutMode
            window.attributes = attributes
        } catch (e: Exception) {
            Log.e("MgLog", "setCutoutMode Exception:" + e.message)
        } catch (e: Error) {
            //低版本没有该属性
            Log.e("MgLog", "setCutoutMode Error:" + e.message)
        }
    }

    //===============================主要方法区结束==========================================================
    companion object {
        //===============================静态变量区开始==========================================================

        @Volatile
        private var hasInited = false

        //===============================单例模式开始==========================================================
        //单例对象
        @Volatile
        private var screenUtil: ScreenUtil? = null

        //对外创建接口获取
        @JvmStatic
        fun getInstance(context: Context): ScreenUtil {
            // Double-checked locking. The context is used only when the instance is first created,
            // and init then reads the window service through its application context.
            if (screenUtil == null) {
                synchronized(ScreenUtil::class.java) {
                    if (screenUtil == null) {
                        screenUtil = ScreenUtil()
                        // hasInited is set inside init, so measurement happens at most once.
                        if (!hasInited) {
                            screenUtil!!.init(context)
                        }
                    }
                }
            }
            return screenUtil!!
        }

        //===============================单例模式结束==========================================================
        /**
         * 判断设备是否是刘海屏
         *
         * @param context  上下文
         * @return true 有刘海
         */
        private fun hasNotch(context: Context): Boolean {
            // Short-circuits, so the first check that returns true decides. The reflective checks
            // return false on any exception.
            return huaweiHasNotch(context) || oppoHasNotch(context) || vivoHasNotch(context) || hardHasNotch(context)
        }

        //按屏幕高度换算文字大小
        @JvmStatic
        fun countTextSize(context: Context, pxValue: Float): Int {
            // Scales text by the short edge; e.g. 36 gives 36 on a 1080 short edge and 24 on 720.
            return getInstance(context).getVerticalPX(pxValue.toDouble())
        }

        /**
         * 系统是否声明了硬件刘海特性
         */
        private fun hardHasNotch(context: Context): Boolean {
            // A plain system feature lookup by name, with no reflection involved.
            return context.packageManager.hasSystemFeature("android.hardware.notch_support")
        }

        /**
         * 判断oppo手机是否有缺口，"com.oppo.feature.screen.heteromorphism"其实就是专门用来判断oppo是否有刘海屏的特征
         *
         * @param context context
         * @return true有刘海
         */
        private fun oppoHasNotch(context: Context): Boolean {
            // A system feature lookup by name; a device without the feature reports false.
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        /**
         * 判断华为设备是否有缺口刘海屏，返回真表示有刘海
         *
         * @param context 上下文
         * @return true 有刘海
         */
        private fun huaweiHasNotch(context: Context?): Boolean {
            var ret = false
            try {
                val cl = context!!.classLoader
                val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = hwNotchSizeUtil.getMethod("hasNotchInScreen")
                // Calls a static method through reflection. A missing class or method, or a
                // non-Boolean result, leaves ret false.
                ret = get.invoke(hwNotchSizeUtil) as Boolean
            } catch (e: Exception) {
            }
            return ret
        }

        /**
         * 判断Vivo是否有刘海
         *
         * @param context 上下文
         * @return true 有刘海
         */
        private fun vivoHasNotch(context: Context?): Boolean {
            var ret = false
            try {
                val cl = context!!.classLoader
                val ftFeature = cl.loadClass("android.util.FtFeature")
                val get = ftFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
                // Calls the static method with the fixed int argument. Any exception leaves ret
                // false.
                ret = get.invoke(ftFeature, 0x00000020) as Boolean
            } catch (e: Exception) {
            }
            return ret
        }

        //===============================静态变量区结束==========================================================
        private const val KEY_NOTCH_HEIGHT = "notchHeight"

        /**
         * 存储本机是否有刘海屏
         */
        private const val KEY_HAS_NOTCH_IN_SCREEN = "hasNotchInScreen"
    }
}
