/*
 * Drives the customer-service center screen. initView wires the fragment's back button, email
 * line, community text and account-deletion line, and hides the email and deletion lines when the
 * shared config has no address for them. Each open method reads an address from CommonDataDepot's
 * config and sends links containing "facebook.com" to SDKBrowser.openUrl, and all others to the
 * SDK's own web view page. Before that page is shown, webUrl attaches the login, device and
 * optional role details as one encoded "data" parameter. These paths read the config value, the
 * login result for web pages, and SdkUiActivity.sdkUiActivity with !!, so each must already be
 * set.
 */
package com.prinoren.ui.presenter.impl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import com.prinoren.browser.SDKBrowser
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.widget.MgToast
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.CsCenterFragment
import com.prinoren.ui.model.CsCenterPageData
import com.prinoren.ui.presenter.ICsCenterPresenter
import java.net.URLEncoder

class CsCenterPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val csCenterPageData: CsCenterPageData
) : ICsCenterPresenter {

    override fun initView(csCenterFragment: CsCenterFragment) {
        csCenterFragment.findView("back")?.let {
            it.setOnClickListener {
                sdkUiViewModel.onBackPressed()
            }
        }
        // The click listener is attached before the blank check, so a hidden email line still
        // carries it.
        csCenterFragment.findViewById<PixelationTextView>("csCenter_csEmail")?.let { csEmail ->
            csEmail.setOnClickListener {
                copyEmail()
            }
            // A blank address only hides the line; its text is still formatted below.
            if (CommonDataDepot.configLiveData.value!!.csEmail.isNullOrBlank()) {
                csEmail.visibility = View.GONE
            }
            val des = ResourceUtil.findStringByName("csCenter_csEmail_des")
            // String.format places the config's csEmail into the format specifier of the des
            // resource string, and setHtml renders the result as HTML.
            csEmail.setHtml(String.format(des, CommonDataDepot.configLiveData.value!!.csEmail))
        }
        // Any HTML link clicked in the community text opens manual support; the flag and text of
        // the link are ignored.
        csCenterFragment.findViewById<PixelationTextView>("cs_community")?.let { community ->
            community.setOnHtmlClickListener(object : PixelationTextView.OnHtmlClickListener {
                override fun onHtmlClick(flag: String, text: String) {
                    openManualCs()
                }

            })
        }
        // The deletion line is shown and made clickable only when the config has a
        // cancelUserAddress.
        csCenterFragment.findViewById<PixelationTextView>("csCenter_del_self")?.let { delSelf ->
            if (CommonDataDepot.configLiveData.value!!.cancelUserAddress.isNullOrBlank()) {
                delSelf.visibility = View.GONE
            } else {
                delSelf.setOnClickListener{
                    openDelSelf()
                }
            }
        }
        // SDKBrowser gets the community address ahead of any openCommunity call, and only when
        // that address is non-blank.
        if (!CommonDataDepot.configLiveData.value!!.communityAddress.isNullOrBlank()) {
            SDKBrowser.mayLaunchUrl(CommonDataDepot.configLiveData.value!!.communityAddress!!)
        }
    }

    override fun copyEmail() {
        //copy email
        val clip: ClipboardManager =
            SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData =
            ClipData.newPlainText("CSEMAIL", CommonDataDepot.configLiveData.value!!.csEmail)
        clip.setPrimaryClip(clipData)
        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!,
            ResourceUtil.findStringByName("csCenter_csEmail_copy")
        )
    }

    private fun openWebView(url: String) {
        val bundle = Bundle()
        // The bundle carries the address decorated by webUrl under "url", and the tag picks which
        // fragment showFragment opens.
        bundle.putString("url", webUrl(url))
        // the data parameter carries login tokens, so only the base address is logged
        MgLog.d("webUrl:$url")
        sdkUiViewModel.showFragment(
            SdkUiActivity.sdkUiActivity!!,
            "TAG_PAGE_WEBVIEW",
            bundle
        )
    }

    /**
     * Unlike the other open methods, the community address always goes to SDKBrowser, with no
     * facebook.com check.
     */
    override fun openCommunity() {
        CommonDataDepot.configLiveData.value!!.communityAddress?.let {
            SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
        }
    }

    override fun openQa() {
        CommonDataDepot.configLiveData.value!!.qaAddress?.let {
            // This is a substring test, so "facebook.com" anywhere in the address, even in its
            // query, routes it to SDKBrowser.
            if (it.contains("facebook.com")) {
                SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
            } else {
                openWebView(it)
            }
        }
    }

    override fun openManualCs() {
        CommonDataDepot.configLiveData.value!!.manualCsAddress?.let {
            if (it.contains("facebook.com")) {
                SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
            } else {
                openWebView(it)
            }
        }
    }

    override fun openDelSelf() {
        CommonDataDepot.configLiveData.value!!.cancelUserAddress?.let {
            if (it.contains("facebook.com")) {
                SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
            } else {
                openWebView(it)
            }
        }
    }

    /**
     * The presenter holds no resources of its own, so there is nothing to release.
     */
    override fun onDestroy() {
    }

    companion object {
        /**
         * The address with the session and device details attached as a single "data" query
         * parameter, as the SDK web view opens it.
         */
        fun webUrl(url: String): String {
            // A HashMap has no fixed key order, so the order of the JSON keys can differ from call
            // to call.
            val queryMap: MutableMap<String, Any?> = HashMap()
            queryMap["gameId"] = BasicInfo.instance.gameId
            queryMap["channelId"] = BasicInfo.instance.channelId
            queryMap["channelIdSecond"] = BasicInfo.instance.channelIdSecond
            queryMap["sdkVersion"] = BasicInfo.instance.sdkVersion
            queryMap["terminal"] = BasicInfo.instance.terminal
            queryMap["manufacturer"] = BasicInfo.instance.manufacturer
            queryMap["model"] = BasicInfo.instance.model
            queryMap["adjustAdId"] = BasicInfo.instance.adjustAdId
            queryMap["versionName"] = BasicInfo.instance.versionName
            queryMap["packageName"] = BasicInfo.instance.packageName
            queryMap["language"] = BasicInfo.instance.language
            queryMap["regions"] = BasicInfo.instance.regions
            // This throws if no login result has been posted yet.
            queryMap["platformUId"] = CommonDataDepot.loginResultLiveData.value!!.platformUId
            queryMap["platformToken"] = CommonDataDepot.loginResultLiveData.value!!.platformToken
            queryMap["authToken"] = CommonDataDepot.loginResultLiveData.value!!.authToken
            val roleInfo = CommonDataDepot.roleInfoLiveData.value
            // Without a role, the six role keys are left out of the map rather than set to null.
            if (roleInfo != null) {
                queryMap["serverId"] = roleInfo.serverId
                queryMap["serverName"] = roleInfo.serverName
                queryMap["roleId"] = roleInfo.roleId
                queryMap["roleName"] = roleInfo.roleName
                queryMap["roleLevel"] = roleInfo.roleLevel
                queryMap["vipLevel"] = roleInfo.vipLevel
            }
            // The JSON is compressed and encoded by Base64Coder, then URL-encoded as UTF-8 so that
            // reserved characters in the encoded text cannot break the query string.
            val data = URLEncoder.encode(
                Base64Coder.compressAndEncode(GsonUtil.instance.toJson(queryMap), true),
                Charsets.UTF_8.name()
            )
            val builder = StringBuilder(url)
            // For example, "a.com/cs?x=1" becomes "a.com/cs?x=1&data=…", while "a.com/cs" becomes
            // "a.com/cs?data=…".
            if (url.contains("?")) {
                builder.append("&data=$data")
            } else
                builder.append("?data=$data")

            var webUrl = builder.toString()
            if (!webUrl.startsWith("http")) {
                webUrl = "https://$webUrl"
            }
            return webUrl
        }
    }
}
