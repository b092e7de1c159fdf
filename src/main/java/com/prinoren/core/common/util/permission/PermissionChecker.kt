/*
 * Checks and requests Android runtime permissions for an Activity and routes the system's answer
 * back to the caller's listener. request marks each permission as asked in SharedPreferences and
 * stores the listener and the permission array under a new request code. The Activity must forward
 * its own onRequestPermissionsResult to this object's method of the same name, which reports one
 * Boolean per permission and then drops both entries. check uses the stored flag to tell a
 * never-asked permission apart from one whose rationale check returns false, and
 * toPermissionSettings opens the app's system settings page.
 */
package com.prinoren.core.common.util.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.collection.ArrayMap
import androidx.core.app.ActivityCompat
import com.prinoren.core.common.util.MgUtils
import com.prinoren.core.common.util.SharedPreferencesUtils

object PermissionChecker {


    interface PermissionListener {
        fun onPermissionCallback(results: Map<String, Boolean>)
    }

    private const val KEY_PERMISSION_REQ_PRE = "KEY_PERMISSION_REQ_"
    /**
     * Pending listeners and their requested permissions, keyed by request code; each entry lives
     * from request until its result arrives.
     */
    private val requesters: MutableMap<Int, PermissionListener> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedHashMap()
    }
    private val requestPermissions: MutableMap<Int, Array<out String>> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedHashMap()
    }



    /**
     * Maps each permission to 1 if granted, 2 if denied but never requested before or the platform
     * reports a rationale to show, and 3 if it was requested before and no rationale is reported;
     * entries follow the input order.
     */
    fun check(activity: Activity, permissions: Array<out String>): MutableMap<String, Int> {
        val results = LinkedHashMap<String, Int>()
        for (i in permissions.indices) {
            if (androidx.core.content.PermissionChecker.checkSelfPermission(activity, permissions[i]) == androidx.core.content.PermissionChecker.PERMISSION_GRANTED) {
                results[permissions[i]] = 1
                continue
            }
            if (shouldShowRequestPermissionRationale(activity, permissions[i])) {
                results[permissions[i]] = 2
            } else {
                results[permissions[i]] = 3
            }
        }
        return results
    }



    fun request(activity: Activity, permissions: Array<out String>, requester: PermissionListener) {
        // The flags are written before asking, so a later check treats these permissions as
        // already requested even if the dialog is dismissed.
        for (i in permissions.indices) {
            SharedPreferencesUtils.setBoolean(KEY_PERMISSION_REQ_PRE  + permissions[i], true)
        }
        val requestCode = MgUtils.getPermissionRequestCodeByIncrement()
        requesters[requestCode] = requester
        requestPermissions[requestCode] = permissions
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun onRequestPermissionsResult( requestCode: Int,  permissions: Array<out String>,  grantResults: IntArray) {
        // Codes that were not issued by request are ignored, so results for other requests pass
        // through untouched.
        if (requesters.containsKey(requestCode)) {
            val results = ArrayMap<String, Boolean>()
            // Every requested permission starts as false, so an interrupted request with empty
            // arrays still reports each one; for example, [CAMERA, RECORD_AUDIO] with no results
            // gives both false.
            for (permission in requestPermissions[requestCode]!!) {
                results[permission] = false
            }
            for (i in permissions.indices) {
                results[permissions[i]] = grantResults[i] == PackageManager.PERMISSION_GRANTED
            }
            // The listener is called once and both entries are then removed, so a repeated result
            // for the same code is ignored.
            requesters[requestCode]!!.onPermissionCallback(results)
            requesters.remove(requestCode)
            requestPermissions.remove(requestCode)
        }
    }

    fun toPermissionSettings(activity: Activity) {
        // Targets the system app-details screen for this package, where the permissions can be
        // changed by hand.
        val packageURI = Uri.parse("package:" + activity.packageName)
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = packageURI
        activity.startActivity(intent)
    }

    private fun shouldShowRequestPermissionRationale(activity: Activity,  denyPermission: String): Boolean {
        // A permission that was never requested before still counts as askable
        return SharedPreferencesUtils.getBoolean(KEY_PERMISSION_REQ_PRE  + denyPermission, false) == false || ActivityCompat.shouldShowRequestPermissionRationale(activity, denyPermission)
    }

}
