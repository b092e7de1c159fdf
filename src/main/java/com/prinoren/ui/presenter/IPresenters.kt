/*
 * Contracts for the per-page presenters reached through SdkUiViewModel. Each names the
 * SdkUiViewModel it belongs to and an initView that takes its own fragment type, which that
 * fragment calls from BaseFragment.initView once its views exist. Presenters with a page-data
 * property own that state, so it lasts longer than any one fragment and is restored into fields
 * when a page is shown again. Action methods are what page buttons and links call.
 */
package com.prinoren.ui.presenter

import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.AgreementFragment
import com.prinoren.ui.fragment.AlertBindFragment
import com.prinoren.ui.fragment.BindPhoneFragment
import com.prinoren.ui.fragment.BindPtFragment
import com.prinoren.ui.fragment.ChangePwdFragment
import com.prinoren.ui.fragment.CsCenterFragment
import com.prinoren.ui.fragment.FindPwdFragment
import com.prinoren.ui.fragment.LoginHomeFragment
import com.prinoren.ui.fragment.PtLoginFragment
import com.prinoren.ui.fragment.PtRegisterFragment
import com.prinoren.ui.fragment.QuickLoginFragment
import com.prinoren.ui.fragment.ResetPwdFragment
import com.prinoren.ui.fragment.SelectHomeFragment
import com.prinoren.ui.fragment.UserCenterFragment
import com.prinoren.ui.fragment.VipCenterFragment
import com.prinoren.ui.model.BindPhonePageData
import com.prinoren.ui.model.BindPtPageData
import com.prinoren.ui.model.ChangePwdPageData
import com.prinoren.ui.model.CsCenterPageData
import com.prinoren.ui.model.FindPwdPageData
import com.prinoren.ui.model.PtLoginPageData
import com.prinoren.ui.model.PtRegisterPageData
import com.prinoren.ui.model.QuickLoginPageData
import com.prinoren.ui.model.ResetPwdPageData
import com.prinoren.ui.model.UserCenterPageData
import com.prinoren.ui.model.VipCenterPageData

// 各页面的 presenter：initView 在页面视图建好后绑定视图和数据

interface ILoginHomePresenter {
    val sdkUiViewModel: SdkUiViewModel
    /**
     * LoginHomeFragment observes this and sets its agreement checkbox to each value it receives.
     */
    val acceptAgreement: MutableLiveData<Boolean>
    fun initView(loginHomeFragment: LoginHomeFragment)
    fun choiceLoginWay(platformDef: PlatformDef)
    fun showAgreement(flag: String, text: String)
}

interface IQuickLoginPresenter {
    val sdkUiViewModel: SdkUiViewModel
    /**
     * SdkUiActivity.onCreate fills platformUId and platformToken from the saved last-login info
     * before the quick-login page is shown.
     */
    val quickLoginPageData: QuickLoginPageData
    fun initView(quickLoginFragment: QuickLoginFragment)
    fun copyID()
    fun quickLogin()
    fun toLoginHome()
    /**
     * QuickLoginFragment calls startCount on resume while shown and when it is shown, and calls
     * cancelCount when it is hidden and on pause.
     */
    fun startCount(quickLoginFragment: QuickLoginFragment)
    fun cancelCount()
}

interface IAlertBindPresenter {
    val sdkUiViewModel: SdkUiViewModel
    fun initView(alertBindFragment: AlertBindFragment)
    fun toBind()
    fun skip()
}

interface IAgreementPresenter {
    val sdkUiViewModel: SdkUiViewModel
    fun initView(agreementFragment: AgreementFragment)
    fun agree()
    fun disagree()
    fun showAgreement(flag: String, text: String)
}

interface IBindPtPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val bindPtPageData: BindPtPageData
    fun initView(bindPtFragment: BindPtFragment)
    fun getBindPtCode()
    fun bind()
}

interface IPtLoginPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val ptLoginPageData: PtLoginPageData
    fun initView(ptLoginFragment: PtLoginFragment)
    fun ptLogin()
    fun toPtRegisterPage()
    fun toFindPwdPage()
}

interface IPtRegisterPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val ptRegisterPageData: PtRegisterPageData
    fun initView(ptRegisterFragment: PtRegisterFragment)
    fun ptRegister()
    fun getPtRegisterCode()
}

interface IFindPwdPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val findPwdPageData: FindPwdPageData
    fun initView(findPwdFragment: FindPwdFragment)
    fun getFindPwdCode()
    fun verifyResetPwdCode()
}

interface IResetPwdPresenter {
    val sdkUiViewModel: SdkUiViewModel
    /**
     * ResetPwdFragment binds only pwd and pwd1 to views; email and resetPassToken are bound to no
     * view.
     */
    val resetPwdPageData: ResetPwdPageData
    fun initView(resetPwdFragment: ResetPwdFragment)
    fun resetPwd()
}

interface IChangePwdPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val changePwdPageData: ChangePwdPageData
    fun initView(changePwdFragment: ChangePwdFragment)
    fun change()
}

interface IBindPhonePresenter {
    val sdkUiViewModel: SdkUiViewModel
    val bindPhonePageData: BindPhonePageData
    fun initView(bindPhoneFragment: BindPhoneFragment)
    fun bindPhone()
    fun getBindPhoneCode()
}

interface ICsCenterPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val csCenterPageData: CsCenterPageData
    fun initView(csCenterFragment: CsCenterFragment)
    fun copyEmail()
    fun openCommunity()
    /**
     * CsCenterFragment wires its csCenter_qa and csCenter_manual views to openQa and openManualCs.
     */
    fun openQa()
    fun openManualCs()
    fun openDelSelf()
    /**
     * CsCenterFragment calls this from its own onDestroy.
     */
    fun onDestroy()
}

interface IUserCenterPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val userCenterPageData: UserCenterPageData
    fun initView(userCenterFragment: UserCenterFragment)
    fun copyID()
    /**
     * UserCenterFragment wires its close button to this.
     */
    fun close()
    fun openChangePwdPage()
    fun openBindPhonePage()
    fun openBindPtPage()
    fun switchAccount()
    fun openCsPage()
    fun openWebPay()
}

interface IVipCenterPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val vipCenterPageData: VipCenterPageData
    fun initView(vipCenterFragment: VipCenterFragment)
    fun getVipPoint()
    /**
     * Takes a Float, the same type as VipPointResult.vipPoints.
     */
    fun setVipPoint(point: Float)
    fun copyID()
    fun copyGiftCode(giftCode: String)
    fun close()
    fun openChangePwdPage()
    fun openBindPtPage()
    fun getGift()
    fun switchAccount()
    fun openCsPage()
    fun openCommunity()
    fun openDiscordCommunity()
    fun openManualCs()
    fun openWebPay()
}

interface ISelectHomePresenter {
    val sdkUiViewModel: SdkUiViewModel
    /**
     * The select page result leaves through SdkUiPresenter.selectCallback, which
     * SdkUiActivity.onDestroy fires with 0 if it is still set.
     */
    fun initView(selectHomeFragment: SelectHomeFragment)
}
