/*
 * Backs the user center screen: it fills in account text, shows or hides entries by store platform
 * and loaded config, and routes taps to other pages. Account data is read from
 * CommonDataDepot.loginResultLiveData, config from configLiveData, and pages open through
 * sdkUiViewModel.showFragment on SdkUiActivity.sdkUiActivity. initView must run first, since it
 * wires every listener that leads to the other methods. Several paths use non-null assertions, so
 * they throw if login data, config or the activity is missing when reached.
 */
package com.prinoren.ui.presenter.impl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import com.prinoren.browser.SDKBrowser
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.UserCenterFragment
import com.prinoren.ui.model.UserCenterPageData
import com.prinoren.ui.presenter.IUserCenterPresenter
import java.net.URLEncoder
import java.util.Locale

/**
 * Presenter holding the view model used for navigation and the page data required by
 * IUserCenterPresenter; it keeps no state of its own and reads shared values fresh on each call.
 */
class UserCenterPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val userCenterPageData: UserCenterPageData
) : IUserCenterPresenter{
    private fun getPlatformTypeDes(): String{
        // The asserted login value means this throws if no login result is set when the view is
        // built.
        val platformName = PlatformDef.getPlatformDefById(CommonDataDepot.loginResultLiveData.value!!.platformId)
            .platformName

        // The resource name comes from the lowercased platform name, so a platform named "PT"
        // looks up "nickname_pt"; that nickname fills the template's placeholder.
        val nickName = ResourceUtil.findStringByName("nickname_" + platformName.lowercase(Locale.getDefault()))
        val des = ResourceUtil.findStringByName("userCenter_platformType_des")
        return String.format(des, nickName)
    }

    private fun getPlatformUIdDes(): String{
        val des = ResourceUtil.findStringByName("userCenter_platformUId_des")
        return String.format(des, CommonDataDepot.loginResultLiveData.value?.platformUId)
    }
    internal fun parsePhone(phone: String?): String{
        // A null or empty value falls back to the unbound text, so both cases show the same line.
        val phoneDisPlay = if(phone.isNullOrEmpty())ResourceUtil.findStringByName("userCenter_phone_unbound") else phone

        return String.format(ResourceUtil.findStringByName("userCenter_phone_des"),phoneDisPlay)
    }

    internal fun parseEmail(email: String?): String{
        // Same rule as parsePhone: an email of "" or null shows the unbound text inside the email
        // template.
        val emailDisplay = if(email.isNullOrEmpty())ResourceUtil.findStringByName("userCenter_email_unbound") else email

        return String.format(ResourceUtil.findStringByName("userCenter_email_des"),emailDisplay)
    }
    override fun initView(userCenterFragment: UserCenterFragment) {
        // The ID and platform-type lines below are set once, while email and phone are observed so
        // they refresh whenever the login result changes.
        userCenterFragment.findView<View?>(R.id.back)?.setOnClickListener {
            sdkUiViewModel.onBackPressed()
        }

        userCenterFragment.findViewById<PixelationTextView>("platformUIdDes")?.apply {
            setOnClickListener { copyID() }
            setHtml(getPlatformUIdDes())
        }

        userCenterFragment.findViewById<PixelationTextView>("platformTypeDes")?.apply {
            setHtml(getPlatformTypeDes())
        }

        // Observing with the fragment as lifecycle owner stops updates when the fragment is
        // destroyed; null emissions are skipped and leave the old text.
        CommonDataDepot.loginResultLiveData.observe(userCenterFragment){
            it?.let { res ->
                userCenterFragment.findViewById<PixelationTextView>("emailDes")?.apply {
                    setHtml(
                        parseEmail(res.email)
                    )
                }

                userCenterFragment.findViewById<PixelationTextView>("phoneDes")?.apply {
                    setHtml(parsePhone(res.phone))
                }
            }
        }

        // When the store platform matches either def, the email line and the change-password,
        // bind-account and switch-account entries are hidden and get no click listener; bind phone
        // and customer service stay active either way.
        val isOppoHideProc = PlatformDef.OPPO == PlatformDef.STOREPLATFORM || PlatformDef.QOO == PlatformDef.STOREPLATFORM

        userCenterFragment.findView("emailDes")?.apply {
            visibility =  if (isOppoHideProc) View.GONE else View.VISIBLE
        }

        userCenterFragment.findView("userCenter_change_pwd")?.apply {
            if(isOppoHideProc){
                visibility = View.GONE
            }else{
                setOnClickListener {
                    openChangePwdPage()
                }

            }
        }

        userCenterFragment.findView("userCenter_bind_phone")?.setOnClickListener {
            openBindPhonePage()
        }

        userCenterFragment.findView("userCenter_bind_account")?.apply {
            if(isOppoHideProc){
                visibility = View.GONE
            }else{
                setOnClickListener {
                    openBindPtPage()
                }

            }
        }

        userCenterFragment.findView("userCenter_web_pay")?.apply {
            // Throws if the config has not loaded; a null or blank web pay address hides the entry
            // instead.
            val reqInitResult = CommonDataDepot.configLiveData.value!!
            if(reqInitResult.webPlayAddress.isNullOrBlank()){
                visibility = View.GONE
            }else{
                setOnClickListener {
                    openWebPay()
                }
            }
        }

        userCenterFragment.findView("userCenter_account_switch")?.apply {
            if(isOppoHideProc){
                visibility = View.GONE
            }else{
                setOnClickListener {
                    switchAccount()
                }

            }
        }

        userCenterFragment.findView(R.id.userCenter_cs)?.apply {
            setOnClickListener {
                openCsPage()
            }
        }
    }

    override fun copyID() {
        val myClipboard = (SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager
        // The clip is labelled "ID" and holds the platform user ID; the toast then confirms the
        // copy.
        val myClip = ClipData.newPlainText("ID", CommonDataDepot.loginResultLiveData.value!!.platformUId)
        myClipboard.setPrimaryClip(myClip)

        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!,
            ResourceUtil.findStringByName("platformUId_copy"))
    }

    override fun close() {
        SdkUiActivity.sdkUiActivity?.finish()
    }

    override fun openChangePwdPage() {
        // Change password is allowed only for the PT platform or when an email is bound; any other
        // platform with a blank email gets the incompatible toast.
        if (CommonDataDepot.loginResultLiveData.value?.platformId != PlatformDef.PT.platformId &&
            CommonDataDepot.loginResultLiveData.value?.email.isNullOrBlank()){
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("userCenter_change_pwd_incompatible"))
        } else{
            sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!,"TAG_PAGE_CHANGEPWD")
        }

    }

    override fun openBindPhonePage() {
        // An already bound phone stops here with a tip, so the bind page opens only for accounts
        // without one.
        if (CommonDataDepot.loginResultLiveData.value?.phone.isNullOrBlank().not()){
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("userCenter_tips_phone_bound"))
            return
        }
        //没有areaResult，或语言和regions不一致时重新获取
        if (CommonDataDepot.areaResult == null ||
            CommonDataDepot.areaResult!!.language != BasicInfo.getInstance().language ||
            CommonDataDepot.areaResult!!.regions != BasicInfo.getInstance().regions
        ){
            // The first block shows a loading dialog, the second requests areas with the auth
            // token, and the third hides the dialog and handles the result.
            RunnableHandler.runWithCoroutine(
                {
                    MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
                },
                {
                    UserTaskPresenter.getArea(CommonDataDepot.loginResultLiveData.value!!.authToken)
                },
                {
                    MgXLoading.hideLoading()
                    if (it.res.isSuccess){
                        CommonDataDepot.areaResult = it
                        // Copying the current language and regions onto the result makes the cache
                        // check above pass on the re-call; without this, a mismatch would trigger
                        // another fetch on every retry.
                        CommonDataDepot.areaResult!!.language =
                            BasicInfo.getInstance().language
                        CommonDataDepot.areaResult!!.regions =
                            BasicInfo.getInstance().regions
                        //重新执行
                        openBindPhonePage()
                    } else{
                        // The server message is shown when present; otherwise the generic
                        // no-response description is used.
                        if(!it.res.msg.isNullOrEmpty()){
                            MgToast.showLongTimeToast(
                                ContextUtil.getCurrentActivity(),
                                it.res.msg!!)
                        }else{
                            MgToast.showLongTimeToast(
                                ContextUtil.getCurrentActivity(),
                                CommonStatusCode.FAIL_NORESPONE.des)
                        }
                    }
                }
            )
            return
        }

        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!,"TAG_PAGE_BINDPHONE")
    }

    override fun openBindPtPage() {
        if (CommonDataDepot.loginResultLiveData.value?.email.isNullOrBlank().not()){
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("userCenter_tips_bindPt_bound"))
            return
        }

        val bundle = Bundle()
        // This flag tells the bind page it was opened from the user center.
        bundle.putBoolean("isFromUserCenter",true)

        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!,"TAG_PAGE_BINDPT",bundle)
    }

    override fun switchAccount() {
        // With no logout callback registered, switching accounts does nothing.
        val logoutCallback = SdkUiPresenter.instance.logoutCallback
        if (logoutCallback != null) {
            SdkUiPresenter.instance.logout(logoutCallback)
        }
    }

    override fun openCsPage() {
        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!,"TAG_PAGE_CSCENTER")
    }

    override fun openWebPay() {
        // This throws if the config has not loaded. It repeats the
        // check made in initView when the button was wired.
        val reqInitResult = CommonDataDepot.configLiveData.value!!
        reqInitResult.webPlayAddress?.let {
            // Addresses containing this domain open through SDKBrowser; every other address goes
            // to the in-app web view with the signed-in parameters attached.
            if(it.contains("facebook.com")){
                SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!,it)
            }else{
                openWebView(it)
            }
        }
    }

    /**
     * 打开web支付
     *
     * @param url 地址
     */
    private fun openWebView(url: String) {
        // 组装基础参数
        val paramMap = HashMap<String, Any?>()
        paramMap["gameId"] = BasicInfo.getInstance().gameId
        paramMap["channelId"] = BasicInfo.getInstance().channelId
        paramMap["channelIdSecond"] = BasicInfo.getInstance().channelIdSecond
        paramMap["sdkVersion"] = BasicInfo.getInstance().sdkVersion
        paramMap["terminal"] = BasicInfo.getInstance().terminal
        paramMap["manufacturer"] = BasicInfo.getInstance().manufacturer
        paramMap["model"] = BasicInfo.getInstance().model
        paramMap["adjustAdId"] = BasicInfo.getInstance().adjustAdId
        paramMap["versionName"] = BasicInfo.getInstance().versionName
        paramMap["packageName"] = BasicInfo.getInstance().packageName
        paramMap["language"] = BasicInfo.getInstance().language
        paramMap["regions"] = BasicInfo.getInstance().regions
        // 登录信息参数
        paramMap["platformUId"] = CommonDataDepot.loginResultLiveData.value!!.platformUId
        paramMap["platformToken"] = CommonDataDepot.loginResultLiveData.value!!.platformToken
        paramMap["authToken"] = CommonDataDepot.loginResultLiveData.value!!.authToken

        // 如果有角色信息则携带role信息
        val role = CommonDataDepot.roleInfoLiveData.value
        // Role fields are added only after a role has been reported; otherwise the payload carries
        // device and login data alone.
        if (role != null) {
            paramMap["serverId"] = role.serverId
            paramMap["serverName"] = role.serverName
            paramMap["roleId"] = role.roleId
            paramMap["roleName"] = role.roleName
            paramMap["roleLevel"] = role.roleLevel
            paramMap["vipLevel"] = role.vipLevel
        }

        // The map is serialized to JSON and passed through Base64Coder, then URL-encoded so the
        // result can safely sit in a single query parameter.
        val encode = Base64Coder.compressAndEncode(GsonUtil.instance.toJson(paramMap), true)
        val dataEncode = URLEncoder.encode(encode, Charsets.UTF_8.name())
        val stringBuilderUrl = StringBuilder(url)

        //拼接路勁与参数
        if(url.contains("?")){
            // An address that already has a query string gets the data appended with "&", so
            // "a/b?x=1" becomes "a/b?x=1&data=…" and "a/b" becomes "a/b?data=…".
            stringBuilderUrl.append("&data=$dataEncode")
        }else{
            stringBuilderUrl.append("?data=$dataEncode")
        }

        val webUrl = if (!stringBuilderUrl.startsWith("http")) {
            "https://$stringBuilderUrl"
        } else {
            stringBuilderUrl.toString()
        }

        val bundle = Bundle()
        bundle.putString("url",webUrl)
        MgLog.d("webUrl:$url")
        // The web view fragment reads the final address from the "url" entry of this bundle.
        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!,"TAG_PAGE_WEBVIEW",bundle)
    }
}
