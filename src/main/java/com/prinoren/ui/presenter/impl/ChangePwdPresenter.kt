/*
 * Drives a change-password screen: initView wires the fragment's back and change buttons and
 * copies each of the three password fields into the page data's observable values as the user
 * types. change() checks those values locally, then runs the remote password change in a
 * coroutine, showing a loading overlay until it finishes. On success it clears stored login data
 * and either opens the user center page or logs out through the registered callback. On failure it
 * shows the server's message or a generic one. The values only follow the fields once initView has
 * attached the watchers.
 */
package com.prinoren.ui.presenter.impl

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil.findStringByName
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.ui.widget.PixelationEditText
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.response.OpResult
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.ChangePwdFragment
import com.prinoren.ui.model.ChangePwdPageData
import com.prinoren.ui.presenter.IChangePwdPresenter
import java.lang.ref.WeakReference

class ChangePwdPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val changePwdPageData: ChangePwdPageData
) : IChangePwdPresenter {

    /**
     * The pattern text comes from a string resource on first use and is compiled once.
     * Synchronized lazy makes concurrent first calls share one Regex.
     */
    private val pwdRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Regex(findStringByName("regex_pwd"))
    }

    /**
     * Held weakly so the presenter does not keep the fragment alive. Being lateinit, reading it
     * before initView throws.
     */
    lateinit var weakFragment: WeakReference<ChangePwdFragment>

    override fun initView(changePwdFragment: ChangePwdFragment) {

        weakFragment = WeakReference(changePwdFragment)

        // When findView returns null no listener is attached, so the screen simply lacks that
        // action.
        changePwdFragment.findView(R.id.back)?.let {
            it.setOnClickListener {
                sdkUiViewModel.onBackPressed()
            }
        }

        changePwdFragment.findView(R.id.change)?.let {
            it.setOnClickListener {
                change()
            }
        }

        changePwdFragment.findViewById<PixelationEditText>(R.id.oldPwd)?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The full current text is copied on every edit, so the value always mirrors
                    // the field's content rather than the changed part.
                    changePwdPageData.oldPwd.value = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}

            })
        }

        changePwdFragment.findViewById<PixelationEditText>(R.id.pwd)?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    changePwdPageData.pwd.value = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}

            })
        }

        changePwdFragment.findViewById<PixelationEditText>(R.id.pwd1)?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    changePwdPageData.pwd1.value = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }



    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears. For
     * example, an empty old password is reported even if the new passwords also differ.
     */
    private fun validateFormData(): Boolean {

        if (TextUtils.isEmpty(changePwdPageData.oldPwd.value)) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, findStringByName("changePwd_tips_oldPwd_empty"))
            return false
        }

        if (TextUtils.isEmpty(changePwdPageData.pwd.value)) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, findStringByName("changePwd_newPwd_hint"))
            return false
        }

        if (TextUtils.isEmpty(changePwdPageData.pwd1.value)) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, findStringByName("changePwd_newPwd1_hint"))
            return false
        }

        // postValue clears both new-password values asynchronously on the main thread, not before
        // this method returns.
        if (changePwdPageData.pwd.value != changePwdPageData.pwd1.value) {
            changePwdPageData.pwd.postValue("")
            changePwdPageData.pwd1.postValue("")
            MgToast.showLongTimeToast(ContextUtil.currentActivity, findStringByName("tips_pwd_inconformity"))
            return false
        }

        // This runs after the equality check, so matching the old password here means both new
        // entries equal it.
        if (changePwdPageData.oldPwd.value == changePwdPageData.pwd.value) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, findStringByName("changePwd_tips_pwd_same"))
            return false
        }

        // The null test gives a non-null value for matches, which requires the whole password to
        // fit the pattern, not just a substring.
        if (changePwdPageData.pwd.value == null || !pwdRegex.matches(changePwdPageData.pwd.value!!)) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, findStringByName("tips_pwd_mismatch"))
            return false
        }

        return true
    }

    override fun change() {

        if (!validateFormData()) {
            return
        }

        // preBlock shows the overlay, suspendBlock sends the request, and postBlock receives its
        // OpResult. The !! calls throw if there is no login result or no SDK activity.
        RunnableHandler.runWithCoroutine<OpResult>(preBlock = {
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
        }, suspendBlock = {
            UserTaskPresenter.changePwd(
                CommonDataDepot.loginResultLiveData.value!!.platformUId,
                CommonDataDepot.loginResultLiveData.value!!.authToken,
                changePwdPageData.oldPwd.value!!,
                changePwdPageData.pwd.value!!
            )
        }, postBlock = {
            MgXLoading.hideLoading()
            if (it.res.isSuccess()) {
                MgToast.showLongTimeToast(
                    ContextUtil.currentActivity,
                    findStringByName("changePwd_tips_success")
                )
                // The email must be non-null here or !! throws. Saved password and quick-login
                // data are dropped only after the server confirms the change.
                SdkUiPresenter.instance.clearSavedPwd(CommonDataDepot.loginResultLiveData.value!!.email!!)
                SdkUiPresenter.instance.clearQuickLoginData()
                // Without a logout callback the user center fragment is shown. With one, logout
                // runs with that callback instead.
                if (SdkUiPresenter.instance.logoutCallback == null) {
                    sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_USERCENTER")
                } else {
                    SdkUiPresenter.instance.logout(SdkUiPresenter.instance.logoutCallback!!)
                }
            } else {
                // The server's message is preferred. A null or empty message falls back to the
                // FAIL_NORESPONE description.
                if (!TextUtils.isEmpty(it.res.msg)) {
                    MgToast.showLongTimeToast(ContextUtil.currentActivity, it.res.msg!!)
                } else {
                    MgToast.showLongTimeToast(ContextUtil.currentActivity, CommonStatusCode.FAIL_NORESPONE.des)
                }
            }
        })

    }
}
