/*
 * Shows one cancelable loading dialog at a time and hides it through
 * MgLoadingXFragment.lyLoadingXFragment. All fragment work is posted through
 * RunnableHandler.runOnUiThread.
 */
package com.prinoren.core.widget

import androidx.fragment.app.FragmentActivity
import com.prinoren.core.common.util.RunnableHandler

object MgXLoading {

    fun showLoading(activity: FragmentActivity, loadingTips: CharSequence? = null) {
        // This is posted before the show runnable, so an old loading dialog is dismissed first. A
        // fresh fragment with the given tips, possibly null, then takes its place.
        hideLoading()
        RunnableHandler.runOnUiThread {
            try {
                val loadingXFragment = MgLoadingXFragment()
                loadingXFragment.loadingView.setContentText(loadingTips)
                loadingXFragment.isCancelable = true
                loadingXFragment.show(activity.supportFragmentManager, "loadingXDialog")
                // Created at once, so a hideLoading right after finds it
                activity.supportFragmentManager.executePendingTransactions()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun hideLoading() {
        RunnableHandler.runOnUiThread {
            MgLoadingXFragment.lyLoadingXFragment?.dismissAllowingStateLoss()
        }
    }

    fun isShowing(): Boolean = MgLoadingXFragment.lyLoadingXFragment != null
}
