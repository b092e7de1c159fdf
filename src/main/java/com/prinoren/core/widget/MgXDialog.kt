/*
 * Keeps at most one shared dialog up. showDialog dismisses any current one before showing a new
 * MgDialogXFragment, and each button dismisses it before running the caller's callback. isShowing
 * only checks whether MgDialogXFragment.lyDialogXFragment is set.
 */
package com.prinoren.core.widget

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.prinoren.core.common.util.RunnableHandler

/**
 * 公共对话框, 同一时间只能显示一个
 */
object MgXDialog {

    fun showDialog(
        activity: FragmentActivity,
        messenge: CharSequence,
        positiveText: CharSequence,
        positiveClicked: () -> Unit,
        negativeText: CharSequence?,
        negativeClicked: (() -> Unit)? = null,
        title: CharSequence? = null,
    ): Boolean {
        // Off the main thread, the call re-posts itself and returns true at once, so that result
        // does not say whether the dialog actually appeared.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            RunnableHandler.runOnUiThread {
                showDialog(
                    activity, messenge, positiveText, positiveClicked, negativeText, negativeClicked, title
                )
            }
            return true
        }

        hideDialog()
        return try {
            val dialog = MgDialogXFragment()
            dialog.title = title
            dialog.messenge = messenge
            dialog.setPositiveButton(positiveText) {
                hideDialog()
                positiveClicked()
            }

            // Without negativeText the dialog has only the positive button. negativeClicked may
            // still be null when the button exists, and then a click only dismisses.
            if (negativeText != null) {
                dialog.setNegativeButton(negativeText) {
                    hideDialog()
                    negativeClicked?.invoke()
                }
            }

            dialog.show(activity.supportFragmentManager, "MgXDialog")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun hideDialog() {
        RunnableHandler.runOnUiThread {
            MgDialogXFragment.lyDialogXFragment?.dismissAllowingStateLoss()
        }
    }

    fun isShowing(): Boolean = MgDialogXFragment.lyDialogXFragment != null
}
