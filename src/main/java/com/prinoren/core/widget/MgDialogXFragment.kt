/*
 * AndroidX counterpart of the framework alert dialog fragment. It builds an AppCompat AlertDialog
 * from the title, message and button callbacks set before show. Its own companion field tracks the
 * current instance, separately from the framework version. The newest instance dismisses the older
 * one, and dismissal clears the field. Back or outside-touch cancel is allowed only when a
 * negative button exists, and cancelling runs the negative callback.
 */
package com.prinoren.core.widget

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.prinoren.core.R
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.RunnableHandler

internal class MgDialogXFragment : DialogFragment() {
    companion object {
        /**
         * Set in onCreate and cleared in dismissAllowingStateLoss. Non-null means a dialog of this
         * type is current.
         */
        var lyDialogXFragment: MgDialogXFragment? = null
    }

    /**
     * Read only when the dialog is built, so later changes do not affect a dialog already shown.
     */
    var title: CharSequence? = null
    var messenge: CharSequence? = null
    var positiveText: CharSequence? = null
    var positiveClicked: (() -> Unit)? = null
    var negativeText: CharSequence? = null
    var negativeClicked: (() -> Unit)? = null
    fun setPositiveButton(positiveText: CharSequence, positiveClicked: (() -> Unit)) {
        this.positiveText = positiveText
        this.positiveClicked = positiveClicked
    }

    fun setNegativeButton(negativeText: CharSequence, negativeClicked: (() -> Unit)) {
        this.negativeText = negativeText
        this.negativeClicked = negativeClicked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog restored from saved state has lost its texts and callbacks, so close it shortly
        // after recreation
        if (savedInstanceState != null) {
            RunnableHandler.postDelayed({ dismissAllowingStateLoss() }, 360)
            return
        }
        // Only one dialog of this type stays tracked at a time.
        lyDialogXFragment?.dismissAllowingStateLoss()
        lyDialogXFragment = this
        setStyle(
            STYLE_NO_FRAME,
            R.style.mgFullScreenDialogStyle
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // ContextUtil.currentActivity supplies the builder's context, not the fragment's host.
        val alertDialogBuilder = AlertDialog.Builder(ContextUtil.currentActivity)
        title?.let {
            alertDialogBuilder.setTitle(it)
        }
        messenge?.let {
            alertDialogBuilder.setMessage(it)
        }
        val dialog = alertDialogBuilder.apply {
            run {
                // A null positiveText leaves out the positive button entirely.
                positiveText?.let {
                    setPositiveButton(
                        positiveText,
                    ) { dialog, which ->
                        positiveClicked?.invoke()
                    }
                }
                negativeText?.let {
                    setNegativeButton(
                        negativeText,
                    ) { dialog, which ->
                        negativeClicked?.invoke()
                    }
                }
            }
        }.create()
        // Only dialogs with a negative button can be dismissed by back/cancel
        isCancelable = !TextUtils.isEmpty(negativeText)
        // Removes the dimming of the content behind the dialog.
        dialog.getWindow()?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Treats cancelling as choosing the negative action.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        negativeClicked?.invoke()
    }

    /**
     * Clears the tracked instance before dismissing. Any throwable is printed and swallowed.
     */
    override fun dismissAllowingStateLoss() {
        lyDialogXFragment = null
        try {
            super.dismissAllowingStateLoss()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
