/*
 * Callbacks a component implements to follow the app and its activities. Every method has an empty
 * default body, so an implementation overrides only the events it needs.
 */
package com.prinoren.core.common.inf

import android.app.Activity
import android.app.Application
import android.content.Intent

/**
 * 应用和界面生命周期的回调；游戏界面另有 onGameActivity* 回调
 */
interface IGameLifecycle {
    fun onApplicationCreate(application: Application) {}

    fun onActivityCreate(activity: Activity) {}
    fun onActivityStart(activity: Activity) {}
    fun onActivityResume(activity: Activity) {}
    fun onActivityPause(activity: Activity) {}
    fun onActivityStop(activity: Activity) {}
    fun onActivityDestroy(activity: Activity) {}
    /**
     * data is nullable because a finished activity may return no Intent.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    /**
     * The arrays come from the system permission request result. grantResults matches permissions
     * index by index.
     */
    fun onActivityPermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {}

    fun onGameActivityCreate(activity: Activity) {}
    fun onGameActivityStart(activity: Activity) {}
    fun onGameActivityResume(activity: Activity) {}
    fun onGameActivityPause(activity: Activity) {}
    fun onGameActivityStop(activity: Activity) {}
    fun onGameActivityDestroy(activity: Activity) {}
    fun onGameActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onGameActivityPermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {}
}
