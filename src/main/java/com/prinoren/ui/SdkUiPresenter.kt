/*
 * A lazily created singleton that opens the SDK activity at a tagged page, or switches pages in
 * the live one, and holds the callbacks that carry results out. login stores its callback and then
 * opens quick login when a saved platform token is non-empty. onLogin, userLoginCancel and logout
 * each close the UI before calling back. Helpers clear the saved quick-login token, the saved
 * password and a third-party grant.
 */
package com.prinoren.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.collection.ArrayMap
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.LoginResult

/**
 * SDK界面的入口：打开界面到指定页面，把登录结果交给发起登录的一方，登出和各回调
 */
class SdkUiPresenter private constructor() {
    /**
     * 登录结果（成功、失败或取消）的接收方，由发起登录的一方通过 login 设置
     */
    var loginCallback: ((LoginResult) -> Unit)? = null

    /**
     * 登出回调，由SDK的登出入口设置；为空时切换账号不可用
     */
    var logoutCallback: (() -> Unit)? = null

    /**
     * 选择页的回调：0 返回，2 主，1 副
     */
    var selectCallback: ((Int) -> Unit)? = null

    /**
     * 打开SDK界面并显示 tag 指定的页面；界面已打开时直接切到该页
     */
    fun showSdkUi(activity: Activity, tag: String, bundle: Bundle? = null) {
        val sdkUiActivity = SdkUiActivity.sdkUiActivity
        // A finishing activity counts as absent, and a new one is started with the tag and bundle
        // as intent extras.
        if (sdkUiActivity != null && !sdkUiActivity.isFinishing) {
            sdkUiActivity.sdkUiViewModel.showFragment(sdkUiActivity, tag, bundle)
            return
        }
        activity.startActivity(
            Intent(activity, SdkUiActivity::class.java)
                .putExtra(SdkUiActivity.EXTRA_PAGE, tag)
                .putExtra(SdkUiActivity.EXTRA_BUNDLE, bundle)
        )
    }

    /**
     * 登录：有上次登录的令牌时进快速登录页，否则进登录首页；结果交给 callback
     */
    fun login(activity: Activity, callback: (LoginResult) -> Unit) {
        // Replaces any earlier callback, so a second login before the first ends leaves only the
        // newer receiver to be called.
        loginCallback = callback
        val token = IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTOKEN)
        showSdkUi(activity, if (token.isNotEmpty()) "TAG_PAGE_LOGIN_QUICK" else "TAG_PAGE_LOGIN_HOME")
    }

    fun closeSdkUi() {
        SdkUiActivity.sdkUiActivity?.finish()
    }

    /**
     * 登录结束（成功或失败），关闭界面并回调结果
     */
    fun onLogin(loginResult: LoginResult) {
        MgLog.d("onLogin code: ${loginResult.res.code}")
        closeSdkUi()
        // loginCallback is not cleared afterwards, so a later onLogin, such as a cancel, reaches
        // the same receiver again.
        loginCallback?.invoke(loginResult)
    }

    fun userLoginCancel() {
        onLogin(LoginResult(BaseResult(CommonStatusCode.CANCEL.code, CommonStatusCode.CANCEL.des)))
    }

    /**
     * 登出：清掉登录结果，关闭界面后回调
     */
    fun logout(callback: () -> Unit) {
        // postValue applies the null later on the main thread, so observers may see it after
        // callback has already run.
        CommonDataDepot.loginResultLiveData.postValue(null)
        closeSdkUi()
        callback()
    }

    fun clearQuickLoginData() {
        // With an empty token, the next login opens login home, because login tests isNotEmpty.
        IThirdAuthPresenter.setLastLoginInfo(mapOf(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTOKEN to ""))
    }

    /**
     * 清掉该邮箱保存的密码
     */
    fun clearSavedPwd(email: String) {
        val lastLoginEmail = SharedPreferencesUtils.getString(IThirdAuthPresenter.SP_KEY_LASTLOGINEMAIL)
        // A blank saved email counts as a match, so the password is cleared for any address; with
        // saved a@x, clearSavedPwd("b@x") keeps it.
        if (lastLoginEmail.isBlank() || lastLoginEmail == email) {
            SharedPreferencesUtils.setMap(ArrayMap<String, Any?>().apply {
                put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWDLENGHT, null)
                put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWD, null)
            })
        }
    }

    /**
     * 撤销上次登录平台的第三方授权
     */
    fun undoThirdAuth() {
        // The saved platform type must be a numeric string, because toInt throws on anything else,
        // including empty.
        val lastPlatform = PlatformDef.getPlatformDefById(
            IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTYPE).toInt()
        )
        IThirdAuthPresenter.undoAuth(lastPlatform.platformName, ContextUtil.getCurrentActivity())
    }

    companion object {
        val instance: SdkUiPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SdkUiPresenter() }
    }
}
