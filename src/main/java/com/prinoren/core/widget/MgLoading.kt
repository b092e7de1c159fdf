/*
 * Shows and hides one loading dialog backed by MgLoadingFragment, always through the UI thread.
 * isShowing reads the fragment's tracked instance.
 */
package com.prinoren.core.widget

import android.app.Activity
import com.prinoren.core.common.util.RunnableHandler

object MgLoading {
    fun showLoading(activity: Activity, loadingTips: CharSequence? = null) {
        // The previous loading dialog is closed first.
        hideLoading()
        RunnableHandler.runOnUiThread {
            try {
                val lyWait = MgLoadingFragment()
                // The view already exists at construction, so the text can be set before show.
                lyWait.loadingView.setContentText(loadingTips)
                lyWait.isCancelable = true
                lyWait.show(activity.fragmentManager, "loadingDialog")
                // Created at once, so a hideLoading right after finds it
                activity.fragmentManager.executePendingTransactions()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun hideLoading() {
        RunnableHandler.runOnUiThread {
            MgLoadingFragment.lyLoadingFragment?.dismissAllowingStateLoss()
        }
    }

    fun isShowing(): Boolean = MgLoadingFragment.lyLoadingFragment != null
}
