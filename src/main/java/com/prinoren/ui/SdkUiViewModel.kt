/*
 * Keeps one lazily built presenter per SDK page and decides which page fragment the activity's
 * container shows. Navigation runs through showFragment, which reuses or creates a fragment by
 * tag, hides the current page and commits. popBackToPage either unwinds the back stack to a page
 * or falls back to showFragment. onBackPressed picks, page by page, whether Back closes the UI,
 * cancels login, returns to a page or pops one entry. Guest, PT and third-party logins end in
 * handleLoginResult, which stores last-login data, posts the result and then shows the bind alert
 * or hands the result to SdkUiPresenter.
 */
package com.prinoren.ui

import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXDialog
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.ui.fragment.AgreementFragment
import com.prinoren.ui.fragment.AlertBindFragment
import com.prinoren.ui.fragment.BaseFragment
import com.prinoren.ui.fragment.BindPhoneFragment
import com.prinoren.ui.fragment.BindPtFragment
import com.prinoren.ui.fragment.ChangePwdFragment
import com.prinoren.ui.fragment.CsCenterFragment
import com.prinoren.ui.fragment.FindPwdFragment
import com.prinoren.ui.fragment.LoginHomeFragment
import com.prinoren.ui.fragment.NoticeFragment
import com.prinoren.ui.fragment.PtLoginFragment
import com.prinoren.ui.fragment.PtRegisterFragment
import com.prinoren.ui.fragment.QuickLoginFragment
import com.prinoren.ui.fragment.ResetPwdFragment
import com.prinoren.ui.fragment.SelectHomeFragment
import com.prinoren.ui.fragment.UserCenterFragment
import com.prinoren.ui.fragment.VipCenterFragment
import com.prinoren.ui.fragment.WebViewFragment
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
import com.prinoren.ui.presenter.IAgreementPresenter
import com.prinoren.ui.presenter.IAlertBindPresenter
import com.prinoren.ui.presenter.IBindPhonePresenter
import com.prinoren.ui.presenter.IBindPtPresenter
import com.prinoren.ui.presenter.IChangePwdPresenter
import com.prinoren.ui.presenter.ICsCenterPresenter
import com.prinoren.ui.presenter.IFindPwdPresenter
import com.prinoren.ui.presenter.ILoginHomePresenter
import com.prinoren.ui.presenter.IPtLoginPresenter
import com.prinoren.ui.presenter.IPtRegisterPresenter
import com.prinoren.ui.presenter.IQuickLoginPresenter
import com.prinoren.ui.presenter.IResetPwdPresenter
import com.prinoren.ui.presenter.ISelectHomePresenter
import com.prinoren.ui.presenter.IUserCenterPresenter
import com.prinoren.ui.presenter.IVipCenterPresenter
import com.prinoren.ui.presenter.impl.AgreementPresenter
import com.prinoren.ui.presenter.impl.AlertBindPresenter
import com.prinoren.ui.presenter.impl.BindPhonePresenter
import com.prinoren.ui.presenter.impl.BindPtPresenter
import com.prinoren.ui.presenter.impl.ChangePwdPresenter
import com.prinoren.ui.presenter.impl.CsCenterPresenter
import com.prinoren.ui.presenter.impl.FindPwdPresenter
import com.prinoren.ui.presenter.impl.LoginHomePresenter
import com.prinoren.ui.presenter.impl.PtLoginPresenter
import com.prinoren.ui.presenter.impl.PtRegisterPresenter
import com.prinoren.ui.presenter.impl.QuickLoginPresenter
import com.prinoren.ui.presenter.impl.ResetPwdPresenter
import com.prinoren.ui.presenter.impl.SelectHomePresenter
import com.prinoren.ui.presenter.impl.UserCenterPresenter
import com.prinoren.ui.presenter.impl.VipCenterPresenter

/**
 * Every presenter gets this view model as its first argument and is built by lazy, so it is
 * created on first access and then shared for as long as this view model lives, together with its
 * page data object.
 */
class SdkUiViewModel : ViewModel() {
    /***************** 登录注册相关 *****************/
    /**
     * 登录页
     */
    val loginHomePresenter: ILoginHomePresenter by lazy {
        // The agreement starts as accepted.
        LoginHomePresenter(
            this,
            MutableLiveData(true)
        )
    }

    /**
     * 快速登录页
     */
    val quickLoginPresenter: IQuickLoginPresenter by lazy {
        // Quick-login state lives in the QuickLoginPageData passed here, so it outlives the
        // fragment that shows it.
        QuickLoginPresenter(
            this,
            QuickLoginPageData()
        )
    }


    /**
     * 绑定提醒页面
     */
    val alertBindPresenter: IAlertBindPresenter by lazy {
        // Alert-bind and agreement presenters take no page data object, only this view model.
        AlertBindPresenter(
            this
        )
    }

    /**
     * 用户协议页面
     */
    val agreementPresenter: IAgreementPresenter by lazy {
        AgreementPresenter(
            this
        )
    }

    /**
     * 游戏绑定Pt账号页
     */
    val bindPtPresenter: IBindPtPresenter by lazy {
        // onBackPressed reads bindPtPageData.isFromPayment, but only after the current tag has
        // matched the bind page, because && short-circuits; Back on other pages never forces this
        // presenter to be built.
        BindPtPresenter(
            this, BindPtPageData()
        )
    }

    /**
     * PT登录页
     */
    val ptLoginPresenter: IPtLoginPresenter by lazy {
        PtLoginPresenter(
            this,
            PtLoginPageData()
        )
    }

    /**
     * PT注册页
     */
    val ptRegisterPresenter: IPtRegisterPresenter by lazy {
        PtRegisterPresenter(this, PtRegisterPageData())
    }
    /***************** 登录注册相关结束 *****************/

    /**
     * 找回密码页
     */
    val findPwdPresenter: IFindPwdPresenter by lazy { FindPwdPresenter(this, FindPwdPageData()) }

    /**
     * 重设密码页
     */
    val resetPwdPresenter: IResetPwdPresenter by lazy { ResetPwdPresenter(this, ResetPwdPageData()) }


    /**
     * 个人中心页
     */
    val userCenterPresenter: IUserCenterPresenter by lazy { UserCenterPresenter(this, UserCenterPageData()) }

    /**
     * vip中心页
     */
    val vipCenterPresenter: IVipCenterPresenter by lazy { VipCenterPresenter(this, VipCenterPageData()) }

    /**
     * 修改密码页
     */
    val changePwdPresenter: IChangePwdPresenter by lazy { ChangePwdPresenter(this, ChangePwdPageData()) }

    /**
     * 绑定手机号页
     */
    val bindPhonePresenter: IBindPhonePresenter by lazy { BindPhonePresenter(this, BindPhonePageData()) }

    /**
     * 客服中心页
     */
    val csCenterPresenter: ICsCenterPresenter by lazy { CsCenterPresenter(this, CsCenterPageData()) }

    /**
     * 选择首页
     */
    val selectHomePresenter: ISelectHomePresenter by lazy { SelectHomePresenter(this) }

    /**
     * Removes the activity's current page with commitNowAllowingStateLoss, so the removal has
     * already happened before a following showFragment or popBackToPage inspects the fragments.
     * Nothing happens when the activity or its current fragment is null, and any exception is only
     * printed.
     */
    private fun removeCurFragment() {
        runCatching {
            SdkUiActivity.sdkUiActivity?.run {
                curFragment?.run {
                    // Inside the inner run, this is the fragment, so the fragment manager is
                    // reached again through the static activity reference.
                    SdkUiActivity.sdkUiActivity!!.supportFragmentManager.beginTransaction()
                        .remove(this).commitNowAllowingStateLoss()
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * 主UI处理返回键
     */
    fun onBackPressed() {
        // When the activity reference is null, Back does nothing here.
        SdkUiActivity.sdkUiActivity?.run {
            // An open dialog, and after it a loading view, takes the Back press before any page
            // navigation is tried.
            if (MgXDialog.isShowing()) {
                MgXDialog.hideDialog()
            } else if (MgXLoading.isShowing()) {
                MgXLoading.hideLoading()
            } else {
                // Branches are checked from top to bottom and the first match wins. Because &&
                // binds tighter than ||, isFromPayment qualifies only the bind-PT tag. For
                // example, Back on the bind-PT page with isFromPayment false falls through to the
                // default branch and pops one back-stack entry.
                when {
                    // 个人中心页返回，关闭ui
                    "TAG_PAGE_USERCENTER" == curFragment?.tag
                            // vip中心页返回，关闭ui
                            || "TAG_PAGE_VIPCENTER" == curFragment?.tag
                            // 公告返回，关闭ui
                            || "TAG_PAGE_NOTICE" == curFragment?.tag
                            // 选择首页返回，关闭ui
                            || "TAG_PAGE_SELECT" == curFragment?.tag
                            // 外链网页页面返回，关闭ui
                            || "TAG_PAGE_WEBVIEW" == curFragment?.tag
                            // 来自支付页，游戏绑定pt页返回，关闭ui
                            || "TAG_PAGE_BINDPT" == curFragment?.tag && bindPtPresenter.bindPtPageData.isFromPayment -> {
                        SdkUiPresenter.instance.closeSdkUi()
                    }
                    // With no current fragment, Back is handled like Back on the login home page
                    // and cancels the login.
                    curFragment == null
                            // 登录首页返回
                            || "TAG_PAGE_LOGIN_HOME" == curFragment?.tag
                    -> {
                        SdkUiPresenter.instance.userLoginCancel()
                    }
                    "TAG_PAGE_ALERTBIND" == curFragment?.tag ||
                            "TAG_PAGE_LOGIN_QUICK" == curFragment?.tag -> {
                        // Quick login is added without a back-stack entry, and alert bind is shown
                        // after the current page has been removed. So this branch removes the page
                        // directly and then unwinds to login home, or shows login home if it is
                        // gone.
                        removeCurFragment()
                        popBackToPage(this, "TAG_PAGE_LOGIN_HOME")
                    }
                    "TAG_PAGE_RESETPWD" == curFragment?.tag -> {
                        // Reset password returns to PT login by popping to the back-stack entry
                        // named with that tag, keeping the entry itself.
                        popBackToPage(this, "TAG_PAGE_LOGIN_PT")
                    }
                    else -> {
                        // popBackStack is asynchronous, so the page change happens after this call
                        // returns.
                        supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * Picks the route by whether a fragment with the tag is still in the manager. For login home,
     * popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back stack, and login
     * home stays because it was added without an entry. Other tags are used as back-stack names.
     * In showFragment, only the PT login and alert-bind pages are added under such a name.
     */
    fun popBackToPage(sdkUiActivity: SdkUiActivity, pageTag: String) {
        sdkUiActivity.run {
            if (supportFragmentManager.findFragmentByTag(pageTag) != null) {
                if ("TAG_PAGE_LOGIN_HOME" == pageTag) {
                    supportFragmentManager.popBackStackImmediate(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                } else {
                    supportFragmentManager.popBackStackImmediate(
                        pageTag, 0
                    )
                }
            } else {
                // When the page is gone, it is created and shown as in normal forward navigation.
                showFragment(
                    this,
                    pageTag
                )
            }
        }
    }

    /**
     * 显示指定的页面
     * @param tag 页面标签
     * @param bundle 页面携带参数
     * @param withAnim 是否使用切换动画
     */
    fun showFragment(
        sdkUiActivity: SdkUiActivity, tag: String, bundle: Bundle? = null,
        withAnim: Boolean = true
    ) {
        // An empty tag is logged and ignored, and no transaction is started.
        if (TextUtils.isEmpty(tag)) {
            MgLog.e("跳转的fragmentTag为空！")
            return
        }
        val curFragment = sdkUiActivity.curFragment
        // Asking again for the page that is already visible is a no-op, so repeated taps do not
        // queue duplicate transactions.
        if (curFragment != null && curFragment.isVisible && TextUtils.equals(
                tag,
                curFragment.tag
            )
        ) {
            return
        }
        // A fragment already registered under this tag is reused, so it keeps its view state. Only
        // unknown tags reach the creation step below.
        var fragment =
            sdkUiActivity.supportFragmentManager.findFragmentByTag(tag) as BaseFragment?
        val ft = sdkUiActivity.supportFragmentManager.beginTransaction()
        // The four animations are the enter, exit, pop-enter and pop-exit slots, looked up by
        // resource name at run time.
        if (withAnim) {
            ft.setCustomAnimations(
                ResourceUtil.findAnimIdByName("fragment_slide_left_in"),
                ResourceUtil.findAnimIdByName("fragment_slide_left_out"),
                ResourceUtil.findAnimIdByName("fragment_slide_right_in"),
                ResourceUtil.findAnimIdByName("fragment_slide_right_out")
            )
        }
        // The previous page is hidden, not removed, so it can be shown again when the back stack
        // is popped.
        if (curFragment != null) {
            ft.hide(curFragment)
        }
        // New pages are chosen by tag. Most record an unnamed back-stack entry. PT login and alert
        // bind use their tag as the entry name so popBackToPage can target them. Quick login and
        // login home get no entry at all. A tag outside this list leaves fragment null.
        if (fragment == null) {
            when (tag) {
                "TAG_PAGE_NOTICE" -> {
                    fragment = BaseFragment.newInstance(NoticeFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_SELECT" -> {
                    fragment = BaseFragment.newInstance(SelectHomeFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_CSCENTER" -> {
                    fragment = BaseFragment.newInstance(CsCenterFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_LOGIN_PT" -> {
                    fragment = BaseFragment.newInstance(PtLoginFragment::class.java)
                    // This name is what popBackToPage pops to when Back is pressed on reset
                    // password.
                    ft.addToBackStack("TAG_PAGE_LOGIN_PT")
                }
                "TAG_PAGE_AGREEMENT" -> {
                    fragment = BaseFragment.newInstance(AgreementFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_LOGIN_QUICK" -> {
                    // With no back-stack entry, a pop does not undo this page, which is why
                    // onBackPressed removes it explicitly.
                    fragment = BaseFragment.newInstance(QuickLoginFragment::class.java)
                }
                "TAG_PAGE_REGISTER" -> {
                    fragment = BaseFragment.newInstance(PtRegisterFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_USERCENTER" -> {
                    fragment = BaseFragment.newInstance(UserCenterFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_CHANGEPWD" -> {
                    fragment = BaseFragment.newInstance(ChangePwdFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_WEBVIEW" -> {
                    fragment = BaseFragment.newInstance(WebViewFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_LOGIN_HOME" -> {
                    // Login home is added without an entry, so it survives popBackToPage clearing
                    // the stack inclusively.
                    fragment = BaseFragment.newInstance(LoginHomeFragment::class.java)
                }
                "TAG_PAGE_RESETPWD" -> {
                    fragment = BaseFragment.newInstance(ResetPwdFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_ALERTBIND" -> {
                    fragment = BaseFragment.newInstance(AlertBindFragment::class.java)
                    // Named entry, matching the tag that popBackToPage passes for this page.
                    ft.addToBackStack("TAG_PAGE_ALERTBIND")
                }
                "TAG_PAGE_VIPCENTER" -> {
                    fragment = BaseFragment.newInstance(VipCenterFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_BINDPHONE" -> {
                    fragment = BaseFragment.newInstance(BindPhoneFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_BINDPT" -> {
                    fragment = BaseFragment.newInstance(BindPtFragment::class.java)
                    ft.addToBackStack(null)
                }
                "TAG_PAGE_FINDPWD" -> {
                    fragment = BaseFragment.newInstance(FindPwdFragment::class.java)
                    ft.addToBackStack(null)
                }
            }
        }
        // For an unknown tag, the built transaction, including the hide of the current page, is
        // never committed, so the current page stays visible.
        if (fragment == null) {
            return
        }
        // 页面尚未添加时，设置参数并加入容器
        if (!sdkUiActivity.supportFragmentManager.fragments
                .contains(fragment)
        ) {
            // Arguments are set only when the fragment is first added. A reused fragment keeps its
            // earlier arguments, and the bundle passed now is ignored.
            fragment.arguments = bundle
            ft.add(R.id.fragment_container, fragment, tag)
        }
        ft.show(fragment)
        // commitAllowingStateLoss runs asynchronously and also commits after the activity has
        // saved its state, at the cost of that state possibly being lost.
        ft.commitAllowingStateLoss()
    }

    /**
     * 处理登录结果（需要显示登录页时，调用显示方法）
     */
    fun handleLoginResult(loginResult: LoginResult) {
        // On success, last-login data is stored, the result is posted and then routed. On failure,
        // null is posted and a toast may be shown.
        if (loginResult.res.isSuccess) {
            // A quick login is recorded under the platform type stored from the previous login,
            // not the quick platform id. For example, if the stored type is the one for a given
            // SDK, platformId becomes that SDK's id before it is saved again.
            if (loginResult.platformId == PlatformDef.QUICK.platformId) {
                loginResult.platformId =
                    IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTYPE)
                        .toInt()
            }

            //记录最后一次登录信息
            val lastPfInfoMap = ArrayMap<String, Any>()
            // The four last-login values are collected in one map and written together by
            // setLastLoginInfo.
            lastPfInfoMap[IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMUID] = loginResult.platformUId
            lastPfInfoMap[IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTOKEN] = loginResult.platformToken
            lastPfInfoMap[IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTYPE] = loginResult.platformId
            lastPfInfoMap[IThirdAuthPresenter.SP_KEY_LASTLOGINTHIRDUID] = loginResult.thirdUId
            IThirdAuthPresenter.setLastLoginInfo(lastPfInfoMap)

            // postValue delivers on the main thread later. Observers see only the latest value if
            // several are posted quickly.
            CommonDataDepot.loginResultLiveData.postValue(loginResult)

            //需要绑定时显示绑定页
            if (!loginResult.isSkipBind && !loginResult.isNoNeedBind) {
                // Binding is offered only when both isSkipBind and isNoNeedBind are false. For
                // example, isSkipBind false with isNoNeedBind true goes straight to onLogin.
                SdkUiActivity.sdkUiActivity?.run {
                    // The current login page is removed without a back-stack entry before the
                    // alert-bind page is shown.
                    removeCurFragment()
                    //不跳过绑定就弹绑定
                    showFragment(
                        this,
                        "TAG_PAGE_ALERTBIND"
                    )
                }
            } else {
                SdkUiPresenter.instance.onLogin(loginResult)
            }
        } else {
            // Observers get null on failure, so they can tell a failed login from a missing one.
            CommonDataDepot.loginResultLiveData.postValue(null)
            // Cancel and timeout results show no toast. Other failures show the server message, or
            // the numeric code when the message is null.
            if (CommonStatusCode.CANCEL.code != loginResult.res.code &&
                CommonStatusCode.TIMEOUT.code != loginResult.res.code
            ) {
                MgToast.showLongTimeToast(
                    ContextUtil.getCurrentActivity(),
                    loginResult.res.msg ?: loginResult.res.code.toString()
                )
            }
        }
    }

    /**
     * 第三方登录
     */
    fun thirdLogin(platformDef: PlatformDef) {
        // PT opens its own login page. Guest and the listed SDK platforms run three steps through
        // RunnableHandler.runWithCoroutine, and the LoginResult returned by the second lambda is
        // passed as it to the third. Any other platform does nothing.
        if (platformDef == PlatformDef.PT) {
            showFragment(
                SdkUiActivity.sdkUiActivity!!,
                "TAG_PAGE_LOGIN_PT"
            )
        } else if (platformDef == PlatformDef.GUEST) {
            RunnableHandler.runWithCoroutine<LoginResult>({
                MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
            }, {
                // The guest request's result is tagged with the guest platform id before handling.
                UserTaskPresenter.guestLogin()
            }, {
                // The platform id comes from the chosen PlatformDef and overrides any value in the
                // returned result.
                it.platformId = platformDef.platformId
                MgXLoading.hideLoading()
                handleLoginResult(it)
            })
        }
        //第三方sdk登录
        else if (
            platformDef == PlatformDef.GP
            || platformDef == PlatformDef.FB
            || platformDef == PlatformDef.HUAWEI
            || platformDef == PlatformDef.OPPO || platformDef == PlatformDef.QOO
            || platformDef == PlatformDef.NAVER
            || platformDef == PlatformDef.LD || platformDef == PlatformDef.NOWGG
        ) {
            RunnableHandler.runWithCoroutine<LoginResult>({
                // OPPO, LD and QOO show no loading view here. hideLoading is still called for them
                // afterwards.
                if (platformDef != PlatformDef.OPPO && platformDef != PlatformDef.LD && platformDef != PlatformDef.QOO) {
                    MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
                }
            }, {
                // configLiveData must already hold the init config, because its needOpenIdsTurbo
                // flag is dereferenced with !!.
                val reqInitResult = CommonDataDepot.configLiveData.value
                //第三授权
                val authResult = IThirdAuthPresenter.reqAuth(
                    reqInitResult!!.needOpenIdsTurbo,
                    platformDef.platformName,
                    ContextUtil.getCurrentActivity()
                )
                var loginResult: LoginResult
                // An empty third-party token counts as a failed authorization, and the failure
                // code and message are wrapped without contacting the server.
                if (TextUtils.isEmpty(authResult.thirdToken)) {
                    loginResult =
                        LoginResult(BaseResult(authResult.failCode, authResult.failMsg))
                } else {
                    MgLog.d("第三方授权成功 thirdUId: ${authResult.thirdUId}")
                    // 用第三方令牌与服务器二次认证
                    loginResult =
                        UserTaskPresenter.thirdLogin(
                            platformDef,
                            authResult.thirdUId!!,
                            authResult.thirdToken!!,
                            authResult.openIds
                        )
                }
                // Authorization is undone after any failure, whether it came from the third-party
                // step or from the server login.
                if (!loginResult.res.isSuccess) {
                    IThirdAuthPresenter.undoAuth(
                        platformDef.platformName,
                        ContextUtil.getCurrentActivity()
                    )
                }
                // The third-party uid is copied onto the result in both branches, so
                // handleLoginResult can store it as last-login data.
                loginResult.thirdUId = authResult.thirdUId
                loginResult
            }, {
                it.platformId = platformDef.platformId
                MgXLoading.hideLoading()
                // handleLoginResult runs first, posting the result and possibly showing a toast,
                // before the failure routing below.
                handleLoginResult(it)
                //登录失败且使用登录框时，直接回调登录结果
                if (!it.res.isSuccess && IThirdAuthPresenter.useLoginBox(
                        CommonDataDepot.sdkConfigLiveData.value?.ui?.loginBox
                    )
                ) {
                    // When the config enables the login box, a failed result is also reported
                    // through onLogin, and no page is opened.
                    SdkUiPresenter.instance.onLogin(it)
                }
                //未登录成功打开到登录首页
                else if (!it.res.isSuccess &&
                    "TAG_PAGE_LOGIN_HOME" != SdkUiActivity.sdkUiActivity?.curFragment?.tag
                ) {
                    // Otherwise a failure returns to login home, unless login home is already the
                    // current page.
                    SdkUiActivity.sdkUiActivity?.run {
                        showFragment(
                            this, "TAG_PAGE_LOGIN_HOME"
                        )
                    }
                }
            })
        }
    }
}
