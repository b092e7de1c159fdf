/*
 * Shows a frameless, full-screen, transparent dialog whose only content is a LoadingView, and
 * keeps the most recently created instance in a shared companion field. onCreate closes whatever
 * instance is in that field before it stores itself. The dismissAllowingStateLoss override clears
 * the field, so a later show starts with no dialog left over. An instance recreated from saved
 * state never enters the field and closes itself after a short delay.
 */
package com.prinoren.core.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.prinoren.core.R
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.ScreenUtil

/**
 * The androidx counterpart of MgLoadingFragment, tracked separately in lyLoadingXFragment.
 */
internal class MgLoadingXFragment() : DialogFragment() {
    companion object{
        /**
         * Refers to the last instance created without saved state; it is null after any
         * dismissAllowingStateLoss call on this class.
         */
        var lyLoadingXFragment: MgLoadingXFragment?=null
    }

    /**
     * Built once per fragment instance from the application context; onCreateView returns this
     * same view.
     */
    var loadingView:LoadingView = LoadingView(ContextUtil.getApplicationContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A loading dialog restored from saved state is stale, so close it shortly after recreation
        if (savedInstanceState != null) {
            // Returns before registering, so lyLoadingXFragment never refers to a restored
            // instance.
            RunnableHandler.postDelayed({ dismissAllowingStateLoss() }, 360)
            return
        }
        // The old instance's override sets the field to null, and the next line then replaces it,
        // so only one registered loading dialog stays open.
        lyLoadingXFragment?.dismissAllowingStateLoss()
        lyLoadingXFragment = this
        // Set in onCreate, before the dialog is built, so the no-frame full-screen style applies
        // to it.
        setStyle(
                STYLE_NO_FRAME,
                R.style.mgFullScreenDialogStyle
        )
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // When dialog is null, no window is set up and only the view is returned.
        dialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setCanceledOnTouchOutside(false)
            val window = it.window
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent)
                // Hides the navigation bar only when a current activity is available; otherwise
                // the bar is left as it is.
                if (ContextUtil.isCurrentActivityInitialized()) {
                    ScreenUtil.getInstance(ContextUtil.currentActivity)
                            .hideNavigationBar(window)
                }
                // Together with the transparent background, this leaves the screen behind
                // undimmed, so only the LoadingView is drawn on top of it.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        return loadingView
    }

    /**
     * Clears the field before the super call, so the field is cleared even if dismissing throws;
     * any throwable is printed and swallowed.
     */
    override fun dismissAllowingStateLoss() {
        lyLoadingXFragment = null
        try {
            super.dismissAllowingStateLoss()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
