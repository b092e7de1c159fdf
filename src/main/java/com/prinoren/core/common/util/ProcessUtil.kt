/*
 * Resolves the app's main process name and the name of the process running this code, and compares
 * them to tell whether the code runs in the main process. isMainProcess leans towards true: it
 * returns true whenever either name cannot be determined.
 */
package com.prinoren.core.common.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils

object ProcessUtil {

    /** 主进程的包名 */
    fun getMainProcessName(context: Context?): String? {
        // A null context gives ""; a blank manifest process name falls back to the package name,
        // which is also the default process name.
        var processName: String? = ""
        if (context == null) {
            return ""
        }
        try {
            processName = context.applicationContext.applicationInfo.processName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //如果主进程的包名是空的取上下文的包名（包名为空不应该）
        try {
            if (processName == null || processName.isBlank()) {
                processName = context.packageName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return processName
    }

    /** 当前进程的进程名 */
    fun getCurrentProcessName(context: Context): String? {
        try {
            val pid = Process.myPid()
            val actManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfoList = actManager.runningAppProcesses

            if (processInfoList != null) {
                for (info in processInfoList) {
                    // Finds this process by matching its pid against the running app processes;
                    // returns null if no entry matches or the lookup throws.
                    if (info != null && info.pid == pid) return info.processName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /** 是否是主进程 */
    fun isMainProcess(context: Context, mainProcessName: String?): Boolean {
        if (TextUtils.isEmpty(mainProcessName)) {
            return true
        }

        /** 当前进程的进程名 */
        val currentName = getCurrentProcessName(context.applicationContext)

        // An unknown current name counts as the main process, so initialization guarded by this
        // check still runs.
        return if (TextUtils.isEmpty(currentName)) true else mainProcessName == currentName
    }

}
