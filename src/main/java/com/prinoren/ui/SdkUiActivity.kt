/*
 * Hosts every SDK page in one FragmentActivity and publishes itself in the static sdkUiActivity,
 * so SdkUiPresenter can switch pages in a live instance instead of starting another. onCreate
 * takes the start page from the intent, defaulting to login home. For quick login it first copies
 * the saved platform id and token into the presenter's page data, and on a first login it may
 * stack the agreement page on top. Back presses and page switches go through sdkUiViewModel.
 * onDestroy settles any pending select callback and clears the static reference.
 */
package com.prinoren.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.ui.widget.webview.CustomizeWebViewLayout
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.fragment.BaseFragment

/**
 * SDK的界面：各页面都在fragment_container里切换，首页由启动时的 EXTRA_PAGE 指定
 */
class SdkUiActivity : FragmentActivity() {
    /**
     * Created with each activity instance, so a recreated activity gets a fresh SdkUiViewModel and
     * its presenters.
     */
    val sdkUiViewModel = SdkUiViewModel()

    /**
     * 当前显示的页面（最后加入且未隐藏的页面），没有时为 null
     */
    val curFragment: BaseFragment?
        get() = supportFragmentManager.fragments.lastOrNull { it is BaseFragment && it.isAdded && !it.isHidden } as BaseFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Published before any page is shown, so showSdkUi calls made while pages start reach this
        // instance.
        sdkUiActivity = this
        setContentView(R.layout.sdkui_activity)
        val page = intent.getStringExtra(EXTRA_PAGE) ?: "TAG_PAGE_LOGIN_HOME"
        if (page == "TAG_PAGE_LOGIN_QUICK") {
            // 快速登录用上次登录的账号
            sdkUiViewModel.quickLoginPresenter.quickLoginPageData.apply {
                platformUId = IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMUID)
                platformToken = IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTOKEN)
            }
        }
        sdkUiViewModel.showFragment(this, page, intent.getBundleExtra(EXTRA_BUNDLE), false)
        // 首次登录先在登录首页上弹出用户协议（登录框模式不弹）
        if (page == "TAG_PAGE_LOGIN_HOME" && SharedPreferencesUtils.getBoolean(IThirdAuthPresenter.SP_KEY_ISFIRSTLOGIN, true) == true
            && !IThirdAuthPresenter.useLoginBox(CommonDataDepot.sdkConfigLiveData.value?.ui?.loginBox)
        ) {
            sdkUiViewModel.showFragment(this, "TAG_PAGE_AGREEMENT", null, false)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        sdkUiViewModel.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 网页选择文件的结果交给网页页面
        curFragment?.findViewById<CustomizeWebViewLayout>(R.id.customizeWebViewLayout)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // 选择页没有选择就关闭（如系统返回键）时，按返回(0)结束这次选择
        SdkUiPresenter.instance.selectCallback?.invoke(0)
        SdkUiPresenter.instance.selectCallback = null
        // A newer instance may already have replaced the static reference; clearing it
        // unconditionally would drop that live one.
        if (sdkUiActivity == this) {
            sdkUiActivity = null
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PAGE = "page"
        const val EXTRA_BUNDLE = "bundle"

        var sdkUiActivity: SdkUiActivity? = null
    }
}
