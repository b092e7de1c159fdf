/*
 * Drives the user-agreement page. initView keeps only a weak reference to the fragment and wires
 * its back, link, agree and disagree buttons, and agree later reads the two checkboxes through
 * that reference. Agreeing needs both boxes ticked, then records that the first-login agreement
 * step is done, sets the login home presenter's acceptAgreement flag and goes back. Disagreeing
 * cancels the whole login, while each agreement link is handed to the login home presenter with a
 * fixed flag and a title looked up by resource name.
 */
package com.prinoren.ui.presenter.impl

import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.ui.widget.PixelationCheckBox
import com.prinoren.core.widget.MgToast
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.AgreementFragment
import com.prinoren.ui.presenter.IAgreementPresenter
import java.lang.ref.WeakReference

/**
 * 用户协议页：两项都勾选才能同意，同意后回到登录首页并记住；不同意则取消登录
 */
class AgreementPresenter(override val sdkUiViewModel: SdkUiViewModel) : IAgreementPresenter {
    /**
     * Weak so the presenter does not keep the fragment alive; it is set by initView, and agree
     * returns at once while it is unset or after the fragment has been collected.
     */
    private var weakFragment: WeakReference<AgreementFragment>? = null

    override fun initView(agreementFragment: AgreementFragment) {
        weakFragment = WeakReference(agreementFragment)
        agreementFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        agreementFragment.findView(R.id.agreement_service)?.setOnClickListener {
            showAgreement("termsofservice", ResourceUtil.findStringByName("agreement_service"))
        }
        agreementFragment.findView(R.id.agreement_privacy)?.setOnClickListener {
            showAgreement("privacypolicy", ResourceUtil.findStringByName("agreement_privacy"))
        }
        agreementFragment.findView(R.id.agreement_agree)?.setOnClickListener { agree() }
        agreementFragment.findView(R.id.agreement_disagree)?.setOnClickListener { disagree() }
    }

    override fun agree() {
        val fragment = weakFragment?.get() ?: return
        // A missing checkbox counts as unchecked, because `?.isChecked != true` is true for both
        // null and false, so agreement is refused unless both boxes exist and are ticked.
        if (fragment.findViewById<PixelationCheckBox>(R.id.checkbox_agreement_service)?.isChecked != true
            || fragment.findViewById<PixelationCheckBox>(R.id.checkbox_agreement_privacy)?.isChecked != true
        ) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("login_tips_agreement"))
            return
        }
        // The stored preference and the acceptAgreement flag are both set before leaving the page.
        SharedPreferencesUtils.setBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, false)
        sdkUiViewModel.loginHomePresenter.acceptAgreement.value = true
        sdkUiViewModel.onBackPressed()
    }

    override fun disagree() {
        SdkUiPresenter.instance.userLoginCancel()
    }

    override fun showAgreement(flag: String, text: String) {
        sdkUiViewModel.loginHomePresenter.showAgreement(flag, text)
    }
}
