/*
 * Runs the quick-login page. initView wires the buttons, shows the platform ID and reads the
 * last-used login platform into loginType. For OPPO, QOO or LD it hides the content panel and logs
 * in at once; otherwise startCount runs a countdown whose value drives the tip text and calls
 * quickLogin when it reaches zero. quickLogin stops the timer, lets only one attempt start, and
 * either hands off to the view model's third-party login or runs a token login in a coroutine. A
 * failed token login goes back to the login home.
 */
package com.prinoren.ui.presenter.impl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.CountDown
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.QuickLoginFragment
import com.prinoren.ui.model.QuickLoginPageData
import com.prinoren.ui.presenter.IQuickLoginPresenter
import java.util.Timer

class QuickLoginPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val quickLoginPageData: QuickLoginPageData
) : IQuickLoginPresenter {
    /// 默认进渠道快速登录倒计时
    private val maxCd = 3
    // 快速登录倒计时
    var curCd: MutableLiveData<Int> = MutableLiveData(maxCd)
    /// 快速登录倒计时定时器
    var timer: Timer? = null
    /// 是否正在登录
    var isLoging = false
    /**
     * Stays null until initView reads the last-login record, so a quickLogin call made before
     * initView takes the token path.
     */
    var loginType : PlatformDef?=null

    override fun initView(quickLoginFragment: QuickLoginFragment) {
        quickLoginFragment.findView(R.id.back)?.setOnClickListener {
            toLoginHome()
        }
        quickLoginFragment.findView(R.id.quick_login)?.setOnClickListener {
            quickLogin()
        }
        quickLoginFragment.findView(R.id.to_login_home)?.setOnClickListener {
            toLoginHome()
        }
        quickLoginFragment.findViewById<PixelationTextView>(R.id.showID)?.apply {
            setOnClickListener {
                copyID()
            }
            // The platform ID is formatted into a string resource, so that resource needs a
            // matching placeholder.
            setHtml(String.format(ResourceUtil.findStringByName("login_quick_platformUId"), quickLoginPageData.platformUId))
        }
        // 默认直接登录
        loginType = PlatformDef.getPlatformDefById(IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTYPE).toInt())
        // These platforms skip the countdown UI. quickLogin sets isLoging, so a later startCount
        // registers its observer but creates no timer.
        if(loginType == PlatformDef.OPPO || loginType == PlatformDef.QOO || loginType == PlatformDef.LD) {
            quickLoginFragment.findView(R.id.contentPanel)?.apply{
                visibility = View.GONE
            }
            quickLogin()
        }
    }

    override fun copyID() {
        val sysBoard = (SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        val clipData = ClipData.newPlainText("ID", quickLoginPageData.platformUId)
        sysBoard.setPrimaryClip(clipData)
        MgToast.showLongTimeToast(SdkUiActivity.sdkUiActivity!!, ResourceUtil.findStringByName("platformUId_copy"))
    }

    override fun quickLogin() {
        // The timer is cancelled before the guard, so it stops even when a login is already
        // running.
        cancelCount()
        // The countdown reaching zero and a button tap can both land here, and this guard lets
        // only the first one start a login.
        if(isLoging) {
            return
        }
        isLoging = true
        if(loginType == PlatformDef.OPPO || loginType == PlatformDef.QOO || loginType == PlatformDef.LD) {
            // The `!!` holds because the equality checks above only pass when loginType is not
            // null.
            sdkUiViewModel.thirdLogin(loginType!!)
        }
        else {
            RunnableHandler.runWithCoroutine(preBlock = {
                MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
            }, suspendBlock = {
                UserTaskPresenter.quickLogin(quickLoginPageData.platformToken)
            }, postBlock = {
                MgXLoading.hideLoading()
                sdkUiViewModel.handleLoginResult(it)
                if (!it.res.isSuccess) {
                    // Stored quick-login data is kept for no-response and signature-error failures
                    // and cleared for every other failure code.
                    if (it.res.code != CommonStatusCode.FAIL_NORESPONE.code
                        && it.res.code != CommonStatusCode.FAIL_SIGNATURE_ERROR.code
                    ) {
                        SdkUiPresenter.instance.clearQuickLoginData()
                    }
                    toLoginHome()
                }
            })

        }
    }

    /**
     * 回到主页
     */
    override fun toLoginHome() {
        // The third-party auth state is undone before the page is popped.
        SdkUiPresenter.instance.undoThirdAuth()
        sdkUiViewModel.onBackPressed()
    }

    override fun startCount(quickLoginFragment: QuickLoginFragment) {
        // Each tick shows the remaining seconds, for example 3, 2, 1, and at 0 it starts
        // quickLogin.
        val cdObserver = Observer<Int> {
            quickLoginFragment.findViewById<PixelationTextView>(R.id.quickTips)?.apply {
                setHtml(String.format(ResourceUtil.findStringByName("login_quick_tips"), it))
            }
            if (it == 0) {
                quickLogin()
            }
        }
        // The observer is bound to the fragment's lifecycle, and each call to startCount adds
        // another one.
        curCd.observe(quickLoginFragment,cdObserver)
        // At most one timer exists at a time, and none is created once a login has begun.
        if(timer == null && !isLoging) {
            timer = Timer()
            CountDown.startCount(maxCd,curCd,timer!!)
        }
    }

    override fun cancelCount() {
        timer?.cancel()
        // Clearing the field lets a later startCount create a fresh timer.
        timer = null
    }

}
