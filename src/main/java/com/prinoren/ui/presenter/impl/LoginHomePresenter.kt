/*
 * Builds the login home screen's choice of login platforms and lets a tap start a third-party
 * login only once the agreement is accepted. initView has two paths. If a single login box
 * platform is configured, it hides the content panel and logs in straight away. Otherwise it wires
 * the agreement links, the agreement checkbox and one button per platform, and sets each button's
 * visibility from the remote login config or, when that is absent, from the store platform. The
 * checkbox writes into acceptAgreement, and choiceLoginWay reads it before handing the platform to
 * sdkUiViewModel.thirdLogin. Both choiceLoginWay and showAgreement do nothing while isLock holds
 * true.
 */
package com.prinoren.ui.presenter.impl

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.ui.widget.PixelationCheckBox
import com.prinoren.core.ui.widget.PixelationLinearLayout
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.widget.MgToast
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.LoginHomeFragment
import com.prinoren.ui.presenter.ILoginHomePresenter
import java.lang.ref.WeakReference

class LoginHomePresenter(override val sdkUiViewModel: SdkUiViewModel, override val acceptAgreement: MutableLiveData<Boolean>) :
    ILoginHomePresenter {

    /**
     * Replaced on every initView call, so it refers to the most recently shown fragment.
     */
    private var weakFragment: WeakReference<LoginHomeFragment>? = null
    /**
     * Acts as a three-second flag so that repeated taps without agreement raise only one toast; a
     * delayed runnable clears it.
     */
    private var isAgreementTipsShowing: WeakReference<Boolean>? = null
    /**
     * When its referent is true, taps on logins and agreement links are ignored; null or cleared
     * counts as unlocked.
     */
    private var isLock: WeakReference<Boolean>? = null

    override fun initView(loginHomeFragment: LoginHomeFragment) {
        weakFragment = WeakReference(loginHomeFragment)
        val sdkConfig = CommonDataDepot.sdkConfigLiveData.value
        // The login box name decides whether the normal button screen is shown at all.
        val useLoginBox = IThirdAuthPresenter.useLoginBox(sdkConfig?.ui?.loginBox)
        if (useLoginBox) {
            (loginHomeFragment.findViewById<PixelationLinearLayout>("contentPanel"))?.let {
                it.visibility = View.GONE
            }
            // This runs before the checkbox below is wired, so the agreement check uses whatever
            // value acceptAgreement already holds.
            choiceLoginWay(PlatformDef.getPlatformDefByName(sdkConfig?.ui?.loginBox.orEmpty()))
            // Returning here leaves the agreement links and the platform buttons without listeners
            // or visibility settings.
            return
        }
        val login = CommonDataDepot.sdkConfigLiveData.value?.ui?.login
        loginHomeFragment.findViewById<PixelationTextView>("lb_agreement")?.apply {
            onHtmlClickListener = object : PixelationTextView.OnHtmlClickListener {
                override fun onHtmlClick(flag: String, text: String) {
                    // The link's flag selects the page in showAgreement, which matches
                    // "termsofservice" or "privacypolicy" ignoring case.
                    sdkUiViewModel.loginHomePresenter.showAgreement(flag, text)
                }
            }
        }
        loginHomeFragment.findViewById<PixelationCheckBox?>("checkbox_agreement")?.apply {
            // Seeds acceptAgreement with the box's current state, so a box that is pre-checked and
            // never touched still counts as accepted.
            acceptAgreement.value = isChecked
            setOnCheckedChangeListener { buttonView, isChecked ->
                acceptAgreement.value = isChecked
            }
        }
        //华为
        loginHomeFragment.findView("btn_login_hms")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.HUAWEI)
            }
            // With a login config, a button shows only when its flag is exactly true, and a null
            // flag hides it. Without a config, the store platform decides. For example, with no
            // config and STOREPLATFORM == GP, the google, facebook, platform and guest buttons
            // show and all the others are hidden.
            visibility = if (login != null) {
                if (login.huawei == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.HUAWEI == PlatformDef.STOREPLATFORM) View.VISIBLE else View.GONE
            }
        }
        //谷歌
        loginHomeFragment.findView("btn_login_google")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.GP)
            }
            visibility = if (login != null) {
                if (login.google == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.STOREPLATFORM == PlatformDef.HUAWEI
                    || PlatformDef.STOREPLATFORM == PlatformDef.GP
                    || PlatformDef.STOREPLATFORM == PlatformDef.NAVER
                    || PlatformDef.STOREPLATFORM == PlatformDef.NOWGG
                ) View.VISIBLE else View.GONE
            }
        }
        //脸书
        loginHomeFragment.findView("btn_login_facebook")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.FB)
            }
            visibility = if (login != null) {
                if (login.facebook == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.STOREPLATFORM == PlatformDef.HUAWEI
                    || PlatformDef.STOREPLATFORM == PlatformDef.GP
                    || PlatformDef.STOREPLATFORM == PlatformDef.NAVER
                    || PlatformDef.STOREPLATFORM == PlatformDef.NOWGG
                ) View.VISIBLE else View.GONE
            }
        }
        //独立包登录
        loginHomeFragment.findView("btn_login_platform")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.PT)
            }
            visibility = if (login != null) {
                if (login.platform == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.STOREPLATFORM == PlatformDef.HUAWEI
                    || PlatformDef.STOREPLATFORM == PlatformDef.GP
                    || PlatformDef.STOREPLATFORM == PlatformDef.NAVER
                    || PlatformDef.STOREPLATFORM == PlatformDef.NOWGG
                ) View.VISIBLE else View.GONE
            }
        }
        //游客
        loginHomeFragment.findView("btn_login_guest")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.GUEST)
            }
            visibility = if (login != null) {
                if (login.guest == true) View.VISIBLE else View.GONE
            } else {
                // Unlike google, facebook and platform, the guest fallback leaves out the HUAWEI
                // store.
                if (PlatformDef.STOREPLATFORM == PlatformDef.GP
                    || PlatformDef.STOREPLATFORM == PlatformDef.NAVER
                    || PlatformDef.STOREPLATFORM == PlatformDef.NOWGG
                ) View.VISIBLE else View.GONE
            }
        }
        //oppo
        loginHomeFragment.findView("btn_login_oppo")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.OPPO)
            }
            visibility = if (login != null) {
                if (login.oppo == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.STOREPLATFORM == PlatformDef.OPPO) View.VISIBLE else View.GONE
            }
        }
        //qoo
        loginHomeFragment.findView("btn_login_qoo")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.QOO)
            }
            visibility = if (login != null) {
                if (login.qoo == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.STOREPLATFORM == PlatformDef.QOO) View.VISIBLE else View.GONE
            }
        }
        //naver登陆
        loginHomeFragment.findView("btn_login_naver")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.NAVER)
            }
            visibility = if (login != null) {
                if (login.naver == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.STOREPLATFORM == PlatformDef.NAVER) {
                    // TextUtils.isEmpty treats null as empty, so a missing config or a missing
                    // currentVersion both show the naver button on the NAVER store.
                    if (TextUtils.isEmpty(CommonDataDepot.configLiveData.value?.currentVersion)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else {
                    View.GONE
                }
            }
        }
        //nowgg登陆
        loginHomeFragment.findView("btn_login_nowgg")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.NOWGG)
            }
            visibility = if (login != null) {
                if (login.nowgg == true) View.VISIBLE else View.GONE
            } else {
                // Without a login config, nowgg stays hidden even when the store platform is
                // NOWGG.
                View.GONE
            }
        }
        //ld登录
        loginHomeFragment.findView("btn_login_ld")?.apply {
            this.setOnClickListener {
                choiceLoginWay(PlatformDef.LD)
            }
            visibility = if (login != null) {
                if (login.ld == true) View.VISIBLE else View.GONE
            } else {
                if (PlatformDef.STOREPLATFORM == PlatformDef.LD) View.VISIBLE else View.GONE
            }
        }

    }

    override fun choiceLoginWay(platformDef: PlatformDef) {
        // The lock is checked before the agreement, so a locked screen neither toasts nor logs in.
        if (isLock?.get() == true) {
            return
        }
        // Only an explicit false blocks the login; a null value is not equal to false, so it falls
        // through to thirdLogin.
        if (acceptAgreement.value == false) {
            // While a tip is showing, more taps return silently, so at most one toast appears per
            // 3000 ms window.
            if (isAgreementTipsShowing?.get() != true) {
                isAgreementTipsShowing = WeakReference(true)
                MgToast.showLongTimeToast(
                    ContextUtil.currentActivity,
                    ResourceUtil.findStringByName("login_tips_agreement")
                )
                RunnableHandler.postDelayed({
                    isAgreementTipsShowing?.clear()
                }, 3000L)
            }
            return
        }
        // The login is only reached when the screen is unlocked and the agreement value is true or
        // null.
        sdkUiViewModel.thirdLogin(platformDef)
    }

    override fun showAgreement(flag: String, text: String) {
        if (isLock?.get() == true) {
            return
        }
        val bundle = Bundle()
        // A flag matching neither name leaves the bundle empty, but the webview page is still
        // opened.
        if (flag.equals("termsofservice", true)) {
            // The !! throws if configLiveData holds no value yet.
            bundle.putString("url", CommonDataDepot.configLiveData.value!!.serviceAddress)
            bundle.putString("title", text)
        } else if (flag.equals("privacypolicy", true)) {
            bundle.putString("url", CommonDataDepot.configLiveData.value!!.privacyAddress)
            bundle.putString("title", text)
        }
        // The !! throws if SdkUiActivity.sdkUiActivity is null, so this needs the SDK activity to
        // be alive.
        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_WEBVIEW", bundle)
    }

}
