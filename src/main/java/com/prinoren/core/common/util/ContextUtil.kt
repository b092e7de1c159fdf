/*
 * Process-wide holder for the app context and the list of live activities. Callers must report
 * every activity through addActivity, destroyActivity and the resume and pause hooks, or the
 * current activity and the foreground flag go stale.
 */
package com.prinoren.core.common.util

import android.app.Activity
import android.content.Context
import android.os.Process
import com.prinoren.core.app.BaseSdkApplication

/**
 * 保存应用上下文、界面栈、当前界面和前后台状态
 */
object ContextUtil {

    /**
     * setApplicationContext must run before any reader, because reading this lateinit property
     * before it is set throws.
     */
    private lateinit var appContext: Context

    /**
     * 界面栈，按创建顺序排列
     */
    private val activities = ArrayList<Activity>()

    private var isForeground = false

    /**
     * 当前界面：最近恢复的界面，没有时为第一个加入的界面
     */
    @get:JvmName("currentActivityProp")
    lateinit var currentActivity: Activity

    fun getCurrentActivity() = currentActivity

    fun isCurrentActivityInitialized() = ::currentActivity.isInitialized

    fun getApplicationContext() = appContext

    fun setApplicationContext(context: Context) {
        appContext = context
    }

    @Synchronized
    fun addActivity(activity: Activity, isResumed: Boolean) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
        // The first activity added becomes current even if it is not resumed. Later activities
        // become current only when resumed.
        if (isResumed || !isCurrentActivityInitialized()) {
            currentActivity = activity
        }
    }

    fun onActivityResume(activity: Activity) {
        isForeground = true
    }

    fun onActivityPaused(activity: Activity) {
        // When switching activities, the old one pauses before the new one resumes, so the flag
        // ends up true.
        isForeground = false
    }

    fun isAppOnForeground() = isForeground

    /**
     * 游戏界面：界面栈里最近加入的游戏界面
     */
    @Synchronized
    fun getGameActivity(): Activity = activities.last { BaseSdkApplication.isGameActivity(it) }

    @Synchronized
    fun destroyActivity(activity: Activity) {
        activities.remove(activity)
        // 当前界面销毁后，回到栈顶的界面
        if (isCurrentActivityInitialized() && currentActivity == activity && activities.isNotEmpty()) {
            currentActivity = activities.last()
        }
    }

    /**
     * 关闭所有界面并结束进程
     */
    fun exitGame() {
        // Finishes each activity from a copy taken under the lock, so removals by destroyActivity
        // cannot disturb the loop.
        synchronized(this) { ArrayList(activities) }.forEach { it.finish() }
        Process.killProcess(Process.myPid())
    }
}
