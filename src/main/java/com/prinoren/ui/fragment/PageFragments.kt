/*
 * Concrete SDK pages. Each passes its layout to BaseFragment and hands view setup to the matching
 * presenter on sdkUiViewModel. Pages with text inputs then call showData, so their fields follow
 * presenter-held page data. The quick-login countdown runs only while the page is shown, tracking
 * both hide/show and pause/resume. The web and notice pages use no presenter; they read title, url
 * or message from their arguments, and back goes through sdkUiViewModel.onBackPressed.
 */
package com.prinoren.ui.fragment

import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.ui.widget.PixelationCheckBox
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.ui.widget.webview.CustomizeWebApi
import com.prinoren.core.ui.widget.webview.CustomizeWebViewLayout
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter

class LoginHomeFragment : BaseFragment(R.layout.fragment_login_home) {
    override fun initView() {
        // Looked up by name and may be null, hence the safe calls; a missing first-login flag
        // reads as true, so a new player starts unchecked.
        val checkBox = findViewById<PixelationCheckBox>("checkbox_agreement")
        // 同意过用户协议的玩家默认勾选
        checkBox?.isChecked = SharedPreferencesUtils.getBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, true) == false
        // If acceptAgreement already holds a value, the observer delivers it once the page starts
        // and replaces the stored-flag default.
        sdkUiViewModel.loginHomePresenter.initView(this)
        // 在协议页同意后勾上
        sdkUiViewModel.loginHomePresenter.acceptAgreement.observe(this) { checkBox?.isChecked = it }
    }
}

class QuickLoginFragment : BaseFragment(R.layout.fragment_login_quick) {
    override fun initView() = sdkUiViewModel.quickLoginPresenter.initView(this)

    // 页面可见时倒计时，离开时停止
    override fun onResume() {
        super.onResume()
        // onResume also runs for a hidden page under hide/show switching, and the isHidden check
        // keeps that page from counting.
        if (!isHidden) sdkUiViewModel.quickLoginPresenter.startCount(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide and show do not trigger onPause or onResume, so visibility changes start or cancel
        // the count here.
        if (hidden) sdkUiViewModel.quickLoginPresenter.cancelCount() else sdkUiViewModel.quickLoginPresenter.startCount(this)
    }

    override fun onPause() {
        // Pairs with onResume, so a paused page stops counting.
        sdkUiViewModel.quickLoginPresenter.cancelCount()
        super.onPause()
    }
}

class PtLoginFragment : BaseFragment(R.layout.fragment_login_pt) {
    override fun initView() {
        sdkUiViewModel.ptLoginPresenter.initView(this)
        // Each pair is a view id and the LiveData it mirrors; ids missing from the layout are
        // skipped by the null-safe lookup.
        sdkUiViewModel.ptLoginPresenter.ptLoginPageData.run { showData(R.id.email to email, R.id.pwd to pwd) }
    }
}

class PtRegisterFragment : BaseFragment(R.layout.fragment_register) {
    override fun initView() {
        sdkUiViewModel.ptRegisterPresenter.initView(this)
        sdkUiViewModel.ptRegisterPresenter.ptRegisterPageData.run { showData(R.id.email to email, R.id.pwd to pwd, R.id.code_edit to code) }
    }
}

class FindPwdFragment : BaseFragment(R.layout.fragment_find_pwd) {
    override fun initView() {
        sdkUiViewModel.findPwdPresenter.initView(this)
        sdkUiViewModel.findPwdPresenter.findPwdPageData.run { showData(R.id.email to email, R.id.code_edit to code) }
    }
}

class ResetPwdFragment : BaseFragment(R.layout.fragment_reset_pwd) {
    override fun initView() {
        sdkUiViewModel.resetPwdPresenter.initView(this)
        sdkUiViewModel.resetPwdPresenter.resetPwdPageData.run { showData(R.id.pwd to pwd, R.id.pwd1 to pwd1) }
    }
}

class AlertBindFragment : BaseFragment(R.layout.fragment_alert_bind) {
    override fun initView() = sdkUiViewModel.alertBindPresenter.initView(this)
}

class AgreementFragment : BaseFragment(R.layout.fragment_agreement) {
    override fun initView() = sdkUiViewModel.agreementPresenter.initView(this)
}

class BindPtFragment : BaseFragment(R.layout.fragment_bind_pt) {
    override fun initView() {
        sdkUiViewModel.bindPtPresenter.initView(this)
        sdkUiViewModel.bindPtPresenter.bindPtPageData.run { showData(R.id.email to email, R.id.pwd to pwd, R.id.code_edit to code) }
    }
}

class BindPhoneFragment : BaseFragment(R.layout.fragment_bind_phone) {
    override fun initView() {
        sdkUiViewModel.bindPhonePresenter.initView(this)
        sdkUiViewModel.bindPhonePresenter.bindPhonePageData.run { showData(R.id.phone to phone, R.id.code to code) }
    }
}

class ChangePwdFragment : BaseFragment(R.layout.fragment_change_pwd) {
    override fun initView() {
        sdkUiViewModel.changePwdPresenter.initView(this)
        sdkUiViewModel.changePwdPresenter.changePwdPageData.run { showData(R.id.oldPwd to oldPwd, R.id.pwd to pwd, R.id.pwd1 to pwd1) }
    }
}

class UserCenterFragment : BaseFragment(R.layout.fragment_user_center) {
    override fun initView() {
        sdkUiViewModel.userCenterPresenter.initView(this)
        findView(R.id.close)?.setOnClickListener { sdkUiViewModel.userCenterPresenter.close() }
    }
}

class VipCenterFragment : BaseFragment(R.layout.fragment_vip_center) {
    override fun initView() = sdkUiViewModel.vipCenterPresenter.initView(this)
}

class CsCenterFragment : BaseFragment(R.layout.fragment_cs_center) {
    override fun initView() {
        sdkUiViewModel.csCenterPresenter.initView(this)
        findView(R.id.csCenter_qa)?.setOnClickListener { sdkUiViewModel.csCenterPresenter.openQa() }
        findView(R.id.csCenter_manual)?.setOnClickListener { sdkUiViewModel.csCenterPresenter.openManualCs() }
    }

    override fun onDestroy() {
        // The only page here that forwards onDestroy to its presenter, and it does so before the
        // fragment itself is torn down.
        sdkUiViewModel.csCenterPresenter.onDestroy()
        super.onDestroy()
    }
}

class SelectHomeFragment : BaseFragment(R.layout.fragment_select_home) {
    override fun initView() = sdkUiViewModel.selectHomePresenter.initView(this)
}

/**
 * 网页页面：参数 url 为地址，title 为标题（可无）
 */
class WebViewFragment : BaseFragment(R.layout.fragment_webview) {
    override fun initView() {
        findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        // With no title argument, the title text is set to null.
        findViewById<PixelationTextView>(R.id.title)?.text = arguments?.getString("title")
        findViewById<CustomizeWebViewLayout>(R.id.customizeWebViewLayout)?.apply {
            // 网页可以通过js关闭页面或登出
            setUpWebView(requireActivity(), requireActivity().window, object : CustomizeWebApi.IWebviewJsBridge {
                override fun close() = sdkUiViewModel.onBackPressed()

                override fun logout() {
                    // Does nothing when no logoutCallback is set; otherwise it logs out through
                    // SdkUiPresenter, which also closes the SDK UI.
                    SdkUiPresenter.instance.logoutCallback?.let { SdkUiPresenter.instance.logout(it) }
                }
            })
            // With no url argument, loadUrl gets an empty string.
            loadUrl(arguments?.getString("url").orEmpty())
        }
    }
}

/**
 * 公告页面：参数 title 为标题，message 为内容（可带HTML）
 */
class NoticeFragment : BaseFragment(R.layout.fragment_notice) {
    override fun initView() {
        // Back and close both pop the page through onBackPressed.
        findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        findView(R.id.close)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        findViewById<PixelationTextView>(R.id.title)?.text = arguments?.getString("title")
        // setHtml gets an empty string when no message argument is present.
        findViewById<PixelationTextView>(R.id.message)?.setHtml(arguments?.getString("message").orEmpty())
    }
}
