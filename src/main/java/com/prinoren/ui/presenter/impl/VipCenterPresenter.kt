/*
 * Runs the VIP center screen: it wires the fragment's tabs, panels and buttons, fetches the user's
 * VIP points and renders level and progress against configured thresholds, and handles gift codes,
 * clipboard copies and outbound links. initView must run first, because it stores the fragment
 * that setVipPoint later writes into, splits the configured WhatsApp value and starts getVipPoint.
 * A successful getVipPoint feeds setVipPoint, which sets mPoint, and the WhatsApp button reads
 * that value. Shared inputs come from CommonDataDepot's config, login and role live data, and the
 * gift code is cached after its first successful fetch.
 */
package com.prinoren.ui.presenter.impl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.prinoren.browser.SDKBrowser
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.CodeUtils
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.core.ui.widget.PixelationCheckedTextView
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.VipTaskPresenter
import com.prinoren.task.bean.response.VipPoint
import com.prinoren.task.bean.response.VipPointResult
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.VipCenterFragment
import com.prinoren.ui.model.VipCenterPageData
import com.prinoren.ui.presenter.IVipCenterPresenter

import java.lang.ref.WeakReference
import java.net.URLEncoder

/**
 * Holds per-screen state between initView, the network callbacks and click handlers, so one
 * instance should serve one fragment's lifetime.
 */
class VipCenterPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val vipCenterPageData: VipCenterPageData
) :
    IVipCenterPresenter {
    /**
     * First part of the configured "id|serviceId" value; stays empty unless that value splits into
     * at least two parts, which also makes copyID do nothing.
     */
    private var whatsAppId: String = ""
    /**
     * Last successful points response; while it is null, initView requests points again.
     */
    private var mVipPointResult: VipPointResult? = null
    /**
     * Null until setVipPoint runs; the WhatsApp button compares it against the first VIP
     * threshold.
     */
    private var mPoint: Float? = null
    /**
     * Set by initView and used by setVipPoint to find views; if it is unset, setVipPoint only
     * records the points.
     */
    private var mVipCenterFragment: VipCenterFragment? = null
    /**
     * Cached gift code so repeat taps copy it again instead of requesting a new one.
     */
    private var mGiftCode: String? = null

    /**
     * Looks views up once and captures them in click listeners, so every listener works on the
     * same view instances for this fragment.
     */
    override fun initView(vipCenterFragment: VipCenterFragment) {
        mVipCenterFragment = vipCenterFragment

        val reqInitResult = CommonDataDepot.configLiveData.value
        // For example, "A|B" gives whatsAppId "A" and serviceId "B". Extra parts are ignored, and
        // a single part leaves both empty.
        val code = reqInitResult?.whatsAppId?.split("|")
        var serviceId = ""
        if ((code?.size ?: 0) >= 2) {
            whatsAppId = code?.get(0) ?: ""
            serviceId = code?.get(1) ?: ""
        }

        val tabGift =
            vipCenterFragment.findViewById<PixelationCheckedTextView>(R.id.vip_tab_gift)
        val tabService =
            vipCenterFragment.findViewById<PixelationCheckedTextView>(R.id.vip_tab_service)
        val tabContactUS =
            vipCenterFragment.findViewById<PixelationCheckedTextView>(R.id.vip_tab_contactus)
        val viewGift = vipCenterFragment.findView<View>(R.id.vip_view_gift)
        val viewService = vipCenterFragment.findView<View>(R.id.vip_view_service)
        val viewContactUS = vipCenterFragment.findView<View>(R.id.vip_view_contactus)
        val viewWhatsApp = vipCenterFragment.findView<View>(R.id.vip_view_whatsapp)
        val back = vipCenterFragment.findView<View>(R.id.back)

        // While the WhatsApp panel is open, back returns to the service panel instead of leaving
        // the screen.
        back?.setOnClickListener {
            if(viewWhatsApp != null && viewWhatsApp.visibility == View.VISIBLE){
                viewService?.visibility = View.VISIBLE
                viewWhatsApp.visibility = View.GONE
            }else{
                sdkUiViewModel.onBackPressed()
            }
        }

        // Each tab checks itself, unchecks the other two and shows only its own panel; the
        // WhatsApp sub-panel is always hidden so switching tabs resets it.
        tabGift?.setOnClickListener {
            tabGift.isChecked = true
            tabService?.isChecked = false
            tabContactUS?.isChecked = false

            viewGift?.visibility = View.VISIBLE
            viewService?.visibility = View.GONE
            viewContactUS?.visibility = View.GONE
            viewWhatsApp?.visibility = View.GONE
        }
        tabService?.setOnClickListener {
            tabGift?.isChecked = false
            tabService.isChecked = true
            tabContactUS?.isChecked = false

            viewGift?.visibility = View.GONE
            viewService?.visibility = View.VISIBLE
            viewContactUS?.visibility = View.GONE
            viewWhatsApp?.visibility = View.GONE
        }

        tabContactUS?.setOnClickListener {
            tabGift?.isChecked = false
            tabService?.isChecked = false
            tabContactUS.isChecked = true

            viewGift?.visibility = View.GONE
            viewService?.visibility = View.GONE
            viewContactUS?.visibility = View.VISIBLE
            viewWhatsApp?.visibility = View.GONE
        }

        // Access to the WhatsApp panel is gated on reaching the first configured VIP threshold.
        vipCenterFragment
            .findView<View>(R.id.vip_btn_whatsapp)
            ?.setOnClickListener {
                val vipExpList: List<VipPoint>? =
                    CommonDataDepot.configLiveData.value?.vipPoints

                // Points below the first level's vipExp show a tip; points at or above it swap the
                // service panel for the WhatsApp panel. For example, threshold 100 with 100 points
                // opens the panel.
                val vipMobileReq = vipExpList?.get(0)?.vipExp!!.toFloat() > mPoint!!
                if (vipMobileReq) {
                    MgToast.showLongTimeToast(
                        SdkUiActivity.sdkUiActivity!!,
                        ResourceUtil.findStringByName("vipCenter_vip_tips")
                    )
                } else {
                    viewService?.visibility = View.GONE
                    viewWhatsApp?.visibility = View.VISIBLE
                }
            }
        // The bind button either opens binding or claims the gift, depending on whether the
        // account has an email (see openBindPtPage).
        vipCenterFragment
            .findView<View>(R.id.vip_btn_bind)
            ?.setOnClickListener { openBindPtPage() }
        vipCenterFragment
            .findView<View>(R.id.vip_btn_more)
            ?.setOnClickListener { openManualCs() }
        vipCenterFragment
            .findView<View>(R.id.vip_btn_activity)
            ?.setOnClickListener { openManualCs() }
        vipCenterFragment
            .findView<View>(R.id.vipCenter_vip_fb_community)
            ?.setOnClickListener { openCommunity() }
        vipCenterFragment
            .findView<View>(R.id.vipCenter_vip_fb_fans)
            ?.setOnClickListener { openManualCs() }
        vipCenterFragment
            .findView<View>(R.id.vipCenter_vip_discord)
            ?.setOnClickListener { openDiscordCommunity() }
        vipCenterFragment
            .findView<View>(R.id.vip_whatsapp_copy)
            ?.setOnClickListener { copyID() }

        val ivQrCode =
            vipCenterFragment.findViewById<ImageView>(R.id.vip_whatsapp_qrcode)
        // An empty service id clears the image rather than drawing a code.
        ivQrCode?.setImageBitmap(if (serviceId.isNotEmpty()) CodeUtils.createQRCode(serviceId, 300) else null)

        val tvGiftDetail =
            vipCenterFragment.findViewById<TextView>(R.id.vip_gift_detail)
        tvGiftDetail?.let {
            val reqInitResult =
                CommonDataDepot.configLiveData.value
            it.text = reqInitResult?.giftDetails
        }

        val tvWhatsId =
            vipCenterFragment.findViewById<TextView>(R.id.vip_whatsapp_id)
        // Fills the localized template with whatsAppId, which may be empty when the config value
        // had fewer than two parts.
        tvWhatsId?.let {
            it.text =
                String.format(ResourceUtil.findStringByName("vipCenter_vip_whatsapp"), whatsAppId)
        }

        val tvUid =
            vipCenterFragment.findViewById<TextView>(R.id.vip_account_id)
        tvUid?.let {
            it.text = String.format(
                ResourceUtil.findStringByName("vipCenter_vip_id"),
                CommonDataDepot.loginResultLiveData.value?.platformUId
            )
        }

        //load data
        if (mVipPointResult == null) {
            // Only fetches while no successful result is stored; a failed fetch leaves it null so
            // the next initView tries again.
            getVipPoint()
        }
    }

    /**
     * Shows a loading indicator, requests points through VipTaskPresenter and handles the result
     * with the view model held weakly; both outcomes hide the indicator.
     */
    override fun getVipPoint() {
        RunnableHandler.runWithCoroutine({
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
        }, {
            VipTaskPresenter.getVipPoint()
        }, WeakReference(sdkUiViewModel), postBlockWithWeakObject = { result, _ ->
            MgXLoading.hideLoading()
            if (result.res.isSuccess) {
                // Storing the result stops later initView calls from fetching again.
                mVipPointResult = result
                setVipPoint(result.vipPoints)
            } else {
                // On failure the page is closed first, then the server message is toasted, or the
                // generic no-response text when the message is empty.
                sdkUiViewModel.onBackPressed()
                if (!TextUtils.isEmpty(result.res.msg)) {
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), result.res.msg!!)
                } else {
                    MgToast.showLongTimeToast(
                        ContextUtil.getCurrentActivity(),
                        CommonStatusCode.FAIL_NORESPONE.des
                    )
                }
            }
        }
        )
    }

    /**
     * Finds the first threshold above the points and derives the current/next labels and a 0–100
     * progress between the previous threshold and that one.
     */
    override fun setVipPoint(point: Float) {
        mPoint = point

        val reqInitResult = CommonDataDepot.configLiveData.value
        val vipPoints = reqInitResult?.vipPoints

        // Defaults cover users below the first threshold: normal user now, VIP user next.
        var vipLevelCur =
            ResourceUtil.findStringByName("vipCenter_vip_normal_user")
        var vipLevelMobile =
            ResourceUtil.findStringByName("vipCenter_vip_normal_user")
        var vipLevelNext =
            ResourceUtil.findStringByName("vipCenter_vip_vip_user")
        var vipLevelGemsColor =
            ResourceUtil.findStringByName("vipCenter_vip_vip")

        var progress = 100
        var expNext = ""
        if (vipPoints != null) {
            // Strictly greater, so reaching a threshold exactly counts as that level. With vipExp
            // [100, 500, 1000], 500 points picks 1000 as the target.
            val levelTarget = vipPoints.firstOrNull {
                point < it.vipExp!!
            }
            val expTarget = levelTarget?.vipExp ?: 0
            var expPrevious = 0

            // Progress from zero; it is kept only for the first-level case. For example, 50 points
            // against a first target of 100 gives 50.
            progress = ((point - expPrevious) * 100 / (expTarget - expPrevious)).toInt()
            expNext = expTarget.toString()

            // No threshold above the points means the top level is reached: current shows the
            // second-to-last level, the rest show the last, progress is forced to 100 and the
            // target reads "MAX".
            if (vipPoints.indexOf(levelTarget) == -1) {
                vipLevelCur = vipPoints.last().let {
                    vipPoints[vipPoints.indexOf(it) - 1].vipLevel ?: ""
                }
                vipLevelMobile = vipPoints.last().vipLevel ?: ""
                vipLevelNext = vipPoints.last().vipLevel ?: ""
                vipLevelGemsColor = vipPoints.last().vipLevel ?: ""

                progress = 100
                expNext = "MAX"
            } else if (vipPoints.indexOf(levelTarget) == 0) {
                // first level: default labels stay, progress is measured from zero
            } else {
                // Middle levels measure from the previous threshold. With [100, 500, 1000] and 250
                // points: (250−100)·100/(500−100) = 37.5, truncated to 37, and the labels show
                // level 0 as current and level 1 as next.
                vipLevelCur = vipPoints[vipPoints.indexOf(levelTarget) - 1].vipLevel ?: ""
                vipLevelMobile = vipPoints[vipPoints.indexOf(levelTarget) - 1].vipLevel ?: ""
                vipLevelNext = levelTarget?.vipLevel ?: ""
                vipLevelGemsColor = vipLevelMobile
                expPrevious = vipPoints[vipPoints.indexOf(levelTarget) - 1].vipExp ?: 0
                progress = ((point - expPrevious) * 100 / (expTarget - expPrevious)).toInt()
            }

            mVipCenterFragment?.let {
                val tvGold = it.findViewById<TextView>(R.id.vip_gold_text)
                tvGold?.text = vipLevelGemsColor

                val tvPoint = it.findViewById<PixelationTextView>(R.id.vip_level_exp_progress)
                // Shown without ".0" for whole numbers (see formatFloat).
                tvPoint?.text = formatFloat(point)
                val tvPointTarget =
                    it.findViewById<PixelationTextView>(R.id.vip_level_exp_progress_next)
                tvPointTarget?.text =
                    String.format(
                        ResourceUtil.findStringByName("vipCenter_vip_progress"),
                        expNext
                    )
                val tvAccountLevel = it.findViewById<TextView>(R.id.vip_account_level)
                tvAccountLevel?.text =
                    String.format(
                        ResourceUtil.findStringByName("vipCenter_vip_level"),
                        vipLevelMobile
                    )

                val progressSeekTxt = it.findViewById<PixelationTextView>(R.id.progress_seek)
                val progressShadowTxt = it.findViewById<PixelationTextView>(R.id.progress_seek_shadow)

                progressSeekTxt?.let { seekTv ->
                    seekTv.text = String.format("%d%%", progress)
                    val param = progressShadowTxt?.layoutParams as ConstraintLayout.LayoutParams
                    // The shadow label slides along its constraint by the progress fraction: 37
                    // gives a bias of 0.37, and 100 pins it to the end.
                    param.horizontalBias = progress / 100f
                    progressShadowTxt.layoutParams = param
                }

                val tvLevelCur = it.findViewById<TextView>(R.id.vip_level_cur)
                tvLevelCur?.text = vipLevelCur

                val tvLevelNext = it.findViewById<TextView>(R.id.vip_level_next)
                tvLevelNext?.text = vipLevelNext
            }

        }
    }

    /**
     * Keeps the fraction only when there is one: 12.5 gives "12.5", and 12.0 gives "12".
     */
    private fun formatFloat(point: Float): String {
        return point.takeIf { it % 1 != 0f }?.toString()
            ?: point.toInt().toString()
    }

    /**
     * Copies only the WhatsApp id, never the service id, and does nothing when the id is empty.
     */
    override fun copyID() {
        if (whatsAppId.isNotEmpty()) {
            val clipMgr =
                SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val textCd = ClipData.newPlainText("ID", whatsAppId)
            clipMgr.setPrimaryClip(textCd)
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("platformUId_copy")
            )
        }
    }

    /**
     * Copies the code under the "ID" label and shows the code inside the localized confirmation.
     */
    override fun copyGiftCode(giftCode: String) {
        val clipMgr =
            SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val textCd = ClipData.newPlainText("ID", giftCode)
        clipMgr.setPrimaryClip(textCd)
        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!, String.format(
                ResourceUtil.findStringByName("vipCenter_gift_copy"),
                giftCode
            )
        )
    }

    override fun close() {
        SdkUiActivity.sdkUiActivity?.finish()
    }

    /**
     * Password change is allowed for PT-platform accounts, or for other platforms that have an
     * email; other accounts get an incompatibility toast.
     */
    override fun openChangePwdPage() {
        if (CommonDataDepot.loginResultLiveData.value?.platformId != PlatformDef.PT.platformId &&
            CommonDataDepot.loginResultLiveData.value?.email.isNullOrBlank()
        ) {
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("userCenter_change_pwd_incompatible")
            )
        } else {
            sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_CHANGEPWD")
        }
    }

    /**
     * Accounts without an email are sent to binding, flagged as coming from the user center;
     * accounts with an email claim the gift instead.
     */
    override fun openBindPtPage() {
        if (CommonDataDepot.loginResultLiveData.value?.email.isNullOrBlank()) {
            val bundle = Bundle()
            bundle.putBoolean("isFromUserCenter", true)
            sdkUiViewModel.showFragment(
                SdkUiActivity.sdkUiActivity!!,
                "TAG_PAGE_BINDPT",
                bundle
            )
        } else {
            getGift()
        }
    }

    /**
     * A cached code is copied straight away. Otherwise a request runs, and only a non-blank code
     * from a successful response is cached and copied, so a blank one leads to a fresh request on
     * the next tap.
     */
    override fun getGift() {
        if (mGiftCode != null) {
            copyGiftCode(mGiftCode!!)
        } else {
            RunnableHandler.runWithCoroutine({
                MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
            }, {
                VipTaskPresenter.getGift()
            }, WeakReference(sdkUiViewModel), postBlockWithWeakObject = { result, _ ->
                MgXLoading.hideLoading()
                if (result.res.isSuccess) {
                    val giftCode = result.giftCode
                    if (!giftCode.isNullOrBlank()) {
                        mGiftCode = giftCode
                        copyGiftCode(mGiftCode!!)
                    }
                } else {
                    // Failure keeps the page open, unlike getVipPoint, and toasts the server
                    // message or the generic fallback.
                    if (!TextUtils.isEmpty(result.res.msg)) {
                        MgToast.showLongTimeToast(
                            ContextUtil.getCurrentActivity(),
                            result.res.msg!!
                        )
                    } else {
                        MgToast.showLongTimeToast(
                            ContextUtil.getCurrentActivity(),
                            CommonStatusCode.FAIL_NORESPONE.des
                        )
                    }
                }
            }
            )
        }
    }

    /**
     * Logs out only when a logout callback has been registered; otherwise nothing happens.
     */
    override fun switchAccount() {
        SdkUiPresenter.instance.logoutCallback?.let {
            SdkUiPresenter.instance.logout(it)
        }
    }

    override fun openCsPage() {
        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_CSCENTER")
    }

    override fun openCommunity() {
        // Expects the config to be loaded; a missing community address makes the tap do nothing.
        CommonDataDepot.configLiveData.value!!.communityAddress?.let {
            SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
        }
    }

    override fun openDiscordCommunity() {
        CommonDataDepot.configLiveData.value!!.communityDiscordAddress?.let {
            SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
        }
    }

    override fun openManualCs() {
        CommonDataDepot.configLiveData.value!!.manualCsAddress?.let {
            SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
        }
    }

    /**
     * URLs containing "facebook.com" open through SDKBrowser; any other payment URL opens in the
     * in-app web page with an encoded data parameter.
     */
    override fun openWebPay() {
        CommonDataDepot.configLiveData.value!!.webPlayAddress?.let {
            if (it.contains("facebook.com")) {
                SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
            } else {
                openWebView(it)
            }
        }
    }

    /**
     * Packs device, app, login and role details into JSON, compresses and encodes it with
     * Base64Coder, URL-encodes it as UTF-8 and appends it as the "data" query parameter.
     */
    private fun openWebView(url: String) {
        val infoMap = HashMap<String, Any?>()
        infoMap["gameId"] = BasicInfo.instance.gameId
        infoMap["channelId"] = BasicInfo.instance.channelId
        infoMap["channelIdSecond"] = BasicInfo.instance.channelIdSecond
        infoMap["sdkVersion"] = BasicInfo.instance.sdkVersion
        infoMap["terminal"] = BasicInfo.instance.terminal
        infoMap["manufacturer"] = BasicInfo.instance.manufacturer
        infoMap["model"] = BasicInfo.instance.model
        infoMap["adjustAdId"] = BasicInfo.instance.adjustAdId
        infoMap["versionName"] = BasicInfo.instance.versionName
        infoMap["packageName"] = BasicInfo.instance.packageName
        infoMap["language"] = BasicInfo.instance.language
        infoMap["regions"] = BasicInfo.instance.regions

        // These assume a logged-in user, so a null login result throws here.
        infoMap["platformUId"] =
            CommonDataDepot.loginResultLiveData.value!!.platformUId
        infoMap["platformToken"] =
            CommonDataDepot.loginResultLiveData.value!!.platformToken
        infoMap["authToken"] =
            CommonDataDepot.loginResultLiveData.value!!.authToken

        // Role keys are added only when role info exists, so they are absent from the JSON rather
        // than null.
        CommonDataDepot.roleInfoLiveData.value?.apply {
            infoMap["serverId"] = serverId
            infoMap["serverName"] = serverName
            infoMap["roleId"] = roleId
            infoMap["roleName"] = roleName
            infoMap["roleLevel"] = roleLevel
            infoMap["vipLevel"] = vipLevel
        }

        val infoSignEncode =
            URLEncoder.encode(
                Base64Coder.compressAndEncode(
                    GsonUtil.instance.toJson(infoMap),
                    true
                ),
                "UTF-8"
            )

        var webUrl = StringBuilder(url)
        // Appends with "&" when the URL already has a query and with "?" otherwise.
        if (url.contains("?")) {
            webUrl = webUrl.append("&data=$infoSignEncode")
        } else {
            webUrl = webUrl.append("?data=$infoSignEncode")
        }

        if (!webUrl.startsWith("http"))
            webUrl = StringBuilder("https://$webUrl")

        val bundle = Bundle()
        bundle.putString("url", webUrl.toString())

        MgLog.d("webUrl:$url")
        // The finished URL travels to the web page fragment under the "url" key.
        sdkUiViewModel.showFragment(
            SdkUiActivity.sdkUiActivity!!,
            "TAG_PAGE_WEBVIEW",
            bundle
        )
    }

    companion object {
        /**
         * 选中被点的标签并显示它的面板，其余标签取消选中、面板隐藏（与 initView 里的标签点击相同）
         */
        @JvmStatic
        fun handleTabClick(
            firstTab: PixelationCheckedTextView?, secondTab: PixelationCheckedTextView?, thirdTab: PixelationCheckedTextView?,
            firstPanel: View?, secondPanel: View?, thirdPanel: View?, fourthPanel: View?, clicked: View
        ) {
            // Uses View equality, so a tab is checked only when it is the clicked view; null tabs
            // are skipped. If the clicked view matches no tab, all three tabs end up unchecked.
            listOf(firstTab, secondTab, thirdTab).forEach { it?.isChecked = it == clicked }
            firstPanel?.visibility = if (clicked == firstTab) View.VISIBLE else View.GONE
            secondPanel?.visibility = if (clicked == secondTab) View.VISIBLE else View.GONE
            thirdPanel?.visibility = if (clicked == thirdTab) View.VISIBLE else View.GONE
            // The fourth panel is hidden whichever tab is clicked, matching how the WhatsApp panel
            // resets on tab changes.
            fourthPanel?.visibility = View.GONE
        }
    }
}
