/*
 * Shows the bind reminder after login: its title and description follow the current login result,
 * and its buttons either open the bind page or finish the login with that result. initView
 * observes the shared login result with the fragment as lifecycle owner, so the texts are
 * rewritten each time a result is published while the page is alive.
 */
package com.prinoren.ui.presenter.impl

import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.AlertBindFragment
import com.prinoren.ui.presenter.IAlertBindPresenter

/**
 * 登录成功后的绑定提醒：去绑定进游戏绑定Pt账号页，跳过则完成登录
 */
class AlertBindPresenter(override val sdkUiViewModel: SdkUiViewModel) : IAlertBindPresenter {

    override fun initView(alertBindFragment: AlertBindFragment) {
        // 登录结果是异步发布的，可能在页面建好后才到；游客和其他账号的提醒文字不同
        CommonDataDepot.loginResultLiveData.observe(alertBindFragment) { loginResult ->
            val variant = if (loginResult?.platformId == PlatformDef.GUEST.platformId) "guest" else "other"
            alertBindFragment.findViewById<PixelationTextView>(R.id.alertBind_title)
                ?.setHtml(ResourceUtil.findStringByName("alertBind_title_$variant"))
            alertBindFragment.findViewById<PixelationTextView>(R.id.alertBind_des)
                ?.setHtml(ResourceUtil.findStringByName("alertBind_des_$variant"))
        }
        alertBindFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        alertBindFragment.findView(R.id.bind)?.setOnClickListener { toBind() }
        alertBindFragment.findView(R.id.skip)?.setOnClickListener { skip() }
    }

    override fun toBind() {
        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_BINDPT")
    }

    override fun skip() {
        // Skipping reports the latest published login result as the finished login, so a result
        // must already have been published.
        SdkUiPresenter.instance.onLogin(CommonDataDepot.loginResultLiveData.value!!)
    }
}
