/*
 * Drives the password-reset screen. initView wires the back and submit buttons and copies each
 * keystroke of the two password fields into resetPwdPageData.pwd and pwd1. resetPwd reads those
 * values through validateFormData and only then runs the reset request in a coroutine, with a
 * loading indicator shown before it and hidden after. On success it clears any saved login for the
 * account and returns to the login page. On failure it shows a toast with the server message or a
 * default one.
 */
package com.prinoren.ui.presenter.impl

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.ui.widget.PixelationEditText
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.ResetPwdFragment
import com.prinoren.ui.model.ResetPwdPageData
import com.prinoren.ui.presenter.IResetPwdPresenter
import java.lang.ref.WeakReference

class ResetPwdPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val resetPwdPageData: ResetPwdPageData
) : IResetPwdPresenter{

    /**
     * Assigned only in initView, so reading it before initView has run throws.
     */
    lateinit var weakFragment: WeakReference<ResetPwdFragment>

    /**
     * The pattern comes from a string resource and is compiled once, on first use. Synchronized
     * lazy init builds a single Regex even if two threads reach it at the same time.
     */
    private val pwdRegex: Regex by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Regex(ResourceUtil.findStringByName("regex_pwd"))
    }
    /**
     * Checks run in a fixed order: new password empty, confirmation empty, the two differ, then
     * the pattern. The first failure shows its toast and returns false. For example, "abc" against
     * "abd" clears both fields, shows the mismatch tip and never reaches the regex.
     */
    private fun validateFormData():Boolean{
        if (resetPwdPageData.pwd.value.isNullOrEmpty()){
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName(
                "tips_pwd_empty"
            ))
            return false
        }
        if (resetPwdPageData.pwd1.value.isNullOrEmpty()){
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName(
                "tips_pwd1_empty"
            ))
            return false
        }
        if(resetPwdPageData.pwd.value != resetPwdPageData.pwd1.value){
            // postValue applies the clearing on the main thread later, not at once.
            resetPwdPageData.pwd.postValue("")
            resetPwdPageData.pwd1.postValue("")
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName(
                "tips_pwd_inconformity"
            ))
            return false
        }
        // matches needs the whole password to fit the pattern. A null value yields null, which is
        // not true, so it also fails.
        if (resetPwdPageData.pwd.value?.let { pwdRegex.matches(it) } != true){
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName(
                "tips_pwd_mismatch"
            )); return false
        }
        return true
    }

    override fun initView(resetPwdFragment: ResetPwdFragment) {
        weakFragment = WeakReference(resetPwdFragment)

        resetPwdFragment.findView(R.id.back)?.setOnClickListener {
            sdkUiViewModel.onBackPressed()
        }

        resetPwdFragment.findView(R.id.reset_pwd)?.setOnClickListener {
            resetPwd()
        }

        resetPwdFragment.findViewById<PixelationEditText>(R.id.pwd)?.addTextChangedListener(
            object :TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Setting value synchronously keeps the data current, so validateFormData
                    // reads what the user last typed.
                    resetPwdPageData.pwd.value = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
        )

        resetPwdFragment.findViewById<PixelationEditText>(R.id.pwd1)?.addTextChangedListener(
            object :TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    resetPwdPageData.pwd1.value = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
        )
    }

    override fun resetPwd() {
        if (!validateFormData()){
            return
        }
        // The view model is held weakly, so viewModel in afterTask may be null. The login page is
        // then not popped back to, though saved-password clearing still runs. The pwd.value!! in
        // the task relies on validateFormData() having rejected null.
        RunnableHandler.runWithCoroutine(
            preBlock = {
                MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
            },
            suspendBlock = {
                UserTaskPresenter.resetPwd(
                    resetPwdPageData.email,
                    resetPwdPageData.resetPassToken,
                    resetPwdPageData.pwd.value!!
                )
            },
            weakObject = WeakReference(sdkUiViewModel),
            postBlockWithWeakObject = { result,viewModel ->
                MgXLoading.hideLoading()

                if (result.res.isSuccess){
                    // The result is compared with the reset email both here and below.
                    val lastLoginEmail = SharedPreferencesUtils.getString(IThirdAuthPresenter.SP_KEY_LASTLOGINEMAIL)
                    // A blank stored email counts as the same account, so saved credentials for
                    // the reset email are cleared in that case too.
                    if (lastLoginEmail.isBlank() || lastLoginEmail == resetPwdPageData.email){
                        SdkUiPresenter.instance.clearSavedPwd(resetPwdPageData.email)
                        //check is use pt login
                        if (
                            IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTYPE).toInt()
                                 == PlatformDef.PT.platformId
                        ){
                            SdkUiPresenter.instance.clearQuickLoginData()
                        }
                    }

                    //返回登录页
                    viewModel?.apply {
                        // This check is stricter than the one above: a blank stored email does not
                        // clear the login page's remembered password.
                        if (lastLoginEmail == resetPwdPageData.email){
                            ptLoginPresenter.ptLoginPageData.apply {
                                lastLoginPwdLength.postValue(0)
                                lastLoginPwd.postValue("")
                            }
                        }
                        // Runs only when the weakly held view model still exists when the task
                        // completes.
                        popBackToPage(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_LOGIN_PT")
                    }
                }else{
                    // A null or empty message falls back to the description of FAIL_NORESPONE.
                    if (!TextUtils.isEmpty(result.res.msg)){
                        MgToast.showLongTimeToast(ContextUtil.currentActivity,result.res.msg!!)
                    }else{
                        MgToast.showLongTimeToast(ContextUtil.currentActivity, CommonStatusCode.FAIL_NORESPONE.des)
                    }
                }
            }
        )
    }
}
