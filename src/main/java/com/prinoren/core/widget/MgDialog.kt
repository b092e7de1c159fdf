/*
 * Shows and hides a single alert dialog backed by MgDialogFragment, always on the main thread. The
 * fragment's companion field tracks the one dialog that is current, and isShowing reads that
 * field.
 */
package com.prinoren.core.widget

import android.app.Activity
import android.os.Looper
import com.prinoren.core.common.util.RunnableHandler

object MgDialog {
    fun showDialog(
            activity: Activity,
            messenge: CharSequence,
            positiveText: CharSequence,
            positiveClicked: () -> Unit,
            negativeText: CharSequence?,
            negativeClicked: (() -> Unit)? = null,
            title: CharSequence? = null
    ): Boolean {
        // Off the main thread, the call reposts itself to the UI thread and returns true at once,
        // before any dialog exists.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            RunnableHandler.runOnUiThread {
                showDialog(activity, messenge, positiveText, positiveClicked, negativeText, negativeClicked, title)
            }
            return true
        }
        // Any earlier dialog is closed before the new one is built.
        hideDialog()
        try {
            val lyDialog = MgDialogFragment()
            lyDialog.title = title
            lyDialog.messenge = messenge
            // Each button wrapper hides the dialog first, then runs the caller's callback.
            lyDialog.setPositiveButton(positiveText) {
                hideDialog()
                positiveClicked()
            }
            // A null negativeText gives a single-button dialog, which the fragment then makes
            // non-cancelable.
            negativeText?.let {
                lyDialog.setNegativeButton(it) {
                    hideDialog()
                    negativeClicked?.invoke()
                }
            }
            lyDialog.show(activity.fragmentManager, "MgDialog")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // false only when building or showing the fragment threw.
        return false
    }

    fun hideDialog() {
        RunnableHandler.runOnUiThread {
            MgDialogFragment.lyDialogFragment?.dismissAllowingStateLoss()
        }
    }

    fun isShowing(): Boolean = MgDialogFragment.lyDialogFragment != null
}
