/*
 * Wires the home-selection screen. Back, main and sub buttons report 0, 2 and 1 to
 * SdkUiPresenter.instance.selectCallback and then navigate back. If no callback is set, a tap does
 * nothing at all, not even navigating back. A text line shows the login result's extra value as a
 * percentage and is hidden when that value is 0.
 */
package com.prinoren.ui.presenter.impl

import android.view.View
import android.widget.TextView
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.SelectHomeFragment
import com.prinoren.ui.presenter.ISelectHomePresenter

class SelectHomePresenter(
    override val sdkUiViewModel: SdkUiViewModel
) : ISelectHomePresenter {
    override fun initView(selectHomeFragment: SelectHomeFragment) {
        selectHomeFragment.findView(R.id.back)?.setOnClickListener {
            SdkUiPresenter.instance.selectCallback?.let {
                it.invoke(0)
                sdkUiViewModel.onBackPressed()
            }
        }

        selectHomeFragment.findView(R.id.btn_select_main)?.setOnClickListener {
            SdkUiPresenter.instance.selectCallback?.let {
                it.invoke(2)
                sdkUiViewModel.onBackPressed()
            }
        }

        selectHomeFragment.findView(R.id.btn_select_sub)?.setOnClickListener {
            SdkUiPresenter.instance.selectCallback?.let {
                it.invoke(1)
                sdkUiViewModel.onBackPressed()
            }
        }

        selectHomeFragment.findViewById<TextView>(R.id.tv_select_extra)?.apply {
            // The `!!` requires a login result to have been posted before this view is
            // initialized.
            val extra = CommonDataDepot.loginResultLiveData.value!!.extra
            if (extra == 0){
                visibility = View.GONE
            }else{
                visibility = View.VISIBLE
                // "%%" prints a literal percent sign, so extra 15 shows "Extra 15%".
                text = String.format("Extra %d%%",extra)
            }

        }
    }
}
