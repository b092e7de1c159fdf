/*
 * Framework DialogFragment that turns the texts and callbacks set on it before show into an
 * AlertDialog. onCreate registers the new instance in the companion field and dismisses the
 * previous one, so at most one is tracked. dismissAllowingStateLoss clears that field before
 * dismissing. Cancelling runs the negative callback, as the negative button does.
 */
package com.prinoren.core.widget

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.prinoren.core.R
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.RunnableHandler

internal class MgDialogFragment : DialogFragment() {
    companion object {
        /**
         * The current instance. onCreate sets it, dismissAllowingStateLoss clears it, and
         * MgDialog.isShowing tests it.
         */
        var lyDialogFragment: MgDialogFragment? = null
    }

    /**
     * These fields are read in onCreateDialog, so they must be set before show.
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
        // The new dialog replaces the one still tracked.
        lyDialogFragment?.dismissAllowingStateLoss()
        lyDialogFragment = this
        setStyle(
                STYLE_NO_FRAME,
                R.style.mgFullScreenDialogStyle
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The builder uses ContextUtil.currentActivity as its context, and a button is added only
        // when its text is non-null.
        val alertDialogBuilder = AlertDialog.Builder(ContextUtil.currentActivity)
        title?.let {
            alertDialogBuilder.setTitle(it)
        }
        messenge?.let {
            alertDialogBuilder.setMessage(it)
        }
        val dialog = alertDialogBuilder.apply {
            run {
                positiveText?.let {
                    setPositiveButton(
                            positiveText
                    ) { dialog, which ->
                        positiveClicked?.invoke()
                    }
                }
                negativeText?.let {
                    setNegativeButton(negativeText
                    ) { dialog, which ->
                        negativeClicked?.invoke()
                    }
                }
            }
        }.create()
        // Only dialogs with a negative button can be dismissed by back/cancel
        isCancelable = !TextUtils.isEmpty(negativeText)
        // Leaves the screen behind undimmed.
        dialog.getWindow()?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    /**
     * Reached only when isCancelable is true, which means a negative text exists.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        negativeClicked?.invoke()
    }

    /**
     * The field is cleared first, so isShowing turns false even if the dismissal throws. Errors
     * are printed.
     */
    override fun dismissAllowingStateLoss() {
        lyDialogFragment = null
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
