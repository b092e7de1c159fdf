/*
 * Runs the forgot-password screen. It wires the fragment's back, send-code and verify buttons, and
 * it copies the email and code fields into the LiveData in FindPwdPageData; both requests read
 * their input from there. Sending a code checks the email, calls UserTaskPresenter, and on success
 * passes curCd to CountDown. An observer on curCd locks the send button while the value is above
 * zero. A successful verification fills the reset-password presenter's page data and opens that
 * fragment. initView must run first, because it sets weakFragment and registers the observer.
 */
package com.prinoren.ui.presenter.impl

import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.CountDown
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.ui.widget.PixelationButton
import com.prinoren.core.ui.widget.PixelationEditText
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.constant.EmailCodeType
import com.prinoren.ui.fragment.FindPwdFragment
import com.prinoren.ui.model.FindPwdPageData
import com.prinoren.ui.presenter.IFindPwdPresenter
import java.lang.ref.WeakReference

class FindPwdPresenter(override val sdkUiViewModel: SdkUiViewModel, override val findPwdPageData: FindPwdPageData) : IFindPwdPresenter {
    /**
     * This is the countdown length that CountDown.startCount receives together with curCd after a
     * code is sent successfully.
     */
    private val maxCd = 60
    /**
     * This is lateinit, so reading it before initView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var weakFragment: WeakReference<FindPwdFragment>
    /**
     * It starts at 0, so the first value the observer sees enables the send button and gives it
     * its normal label.
     */
    var curCd = MutableLiveData(0)

    override fun initView(findPwdFragment: FindPwdFragment) {
        weakFragment = WeakReference(findPwdFragment)

        val backView = findPwdFragment.findView(R.id.back)
        backView?.setOnClickListener {
            sdkUiViewModel.onBackPressed()
        }

        val sendBtnView = findPwdFragment.findView(R.id.send_email_code)
        sendBtnView?.setOnClickListener {
            getFindPwdCode()
        }

        val resetPwdCodeBtn = findPwdFragment.findView(R.id.resetPwdCode)
        resetPwdCodeBtn?.setOnClickListener {
            verifyResetPwdCode()
        }

        val emailEditText = findPwdFragment.findViewById<PixelationEditText>(R.id.email)
        emailEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change writes to the LiveData, so validation and the requests never read
                // the EditText directly.
                findPwdPageData.email.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        val codeEditText = findPwdFragment.findViewById<PixelationEditText>(R.id.code_edit)
        codeEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findPwdPageData.code.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The observer is bound to the fragment's lifecycle, and it looks up the send button again
        // each time a value arrives.
        curCd.observe(findPwdFragment) { cd ->
            weakFragment.get()?.let {
                val sendEmailButton = it.findViewById<PixelationButton>(R.id.send_email_code)
                sendEmailButton?.let { btn ->
                    if (cd > 0) {
                        btn.isEnabled = false    // 禁用按钮
                        // The count is put into the resource format string and the result is shown
                        // as HTML. For example, cd = 42 shows 42 in the disabled label.
                        val cdBtnTxt = String.format(ResourceUtil.findStringByName("send_email_code_cd"), cd)
                        btn.text = Html.fromHtml(cdBtnTxt)
                    } else {
                        btn.isEnabled = true
                        btn.text = ResourceUtil.findStringByName("send_email_code")
                    }
                }
            }
        }
    }

    /**
     * The empty check runs before the regex check, so a blank field and a badly formed address
     * show different toasts. Only the first failure is shown.
     */
    private fun validateEmail(): Boolean {
        if (TextUtils.isEmpty(findPwdPageData.email.value)) {
            MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), ResourceUtil.findStringByName("tips_email_empty"))
            return false
        }

        // Comparing with true treats a null value as a mismatch.
        if (findPwdPageData.email.value?.let { emailRegex.matches(it) } != true) {
            MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), ResourceUtil.findStringByName("tips_email_mismatch"))
            return false
        }

        return true
    }

    override fun getFindPwdCode() {
        if (!validateEmail()) {
            return
        }

        // The three lambdas show the loading view, run the send request, and then handle its
        // result. The result handler hides the loading view first.
        RunnableHandler.runWithCoroutine({
            // 显示Loading动画
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
        }, {
            // 执行任务
            UserTaskPresenter.sendEmailCode(findPwdPageData.email.value!!, EmailCodeType.FINDPWD.type)
        }, { opResult ->
            // 处理结果
            MgXLoading.hideLoading()
            // The countdown starts only on success, so after a failed send the button stays
            // enabled.
            if (opResult.res.isSuccess) {
                CountDown.startCount(maxCd, curCd)
                MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), ResourceUtil.findStringByName("findPwd_send_tips"))
            } else {
                // If the server message is null or empty, the fixed FAIL_NORESPONE description is
                // shown instead.
                if (!TextUtils.isEmpty(opResult.res.msg)) {
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), opResult.res.msg!!)
                } else {
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), CommonStatusCode.FAIL_NORESPONE.des)
                }
            }
        })
    }

    /**
     * Both regexes are built once, on first use, from string resources. The synchronized lazy mode
     * makes concurrent first reads build only one instance.
     */
    private val emailRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Regex(ResourceUtil.findStringByName("regex_email"))
    }

    private val codeRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Regex(ResourceUtil.findStringByName("regex_code"))
    }

    /**
     * This checks the email the same way as before a send, then applies the same empty-then-regex
     * order to the code.
     */
    private fun validateFormData(): Boolean {
        if (!validateEmail()) {
            return false
        }

        if (TextUtils.isEmpty(findPwdPageData.code.value)) {
            MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(),  ResourceUtil.findStringByName("tips_code_empty"))
            return false
        }
        if (findPwdPageData.code.value?.let { codeRegex.matches(it) } != true) {
            MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(),  ResourceUtil.findStringByName("tips_code_mismatch"))
            return false
        }

        return true
    }

    override fun verifyResetPwdCode() {
        if (!validateFormData()) {
            return
        }

        // This overload takes a WeakReference to the view model and passes it back to the result
        // lambda. There it may be null, which is why the lambda uses let.
        RunnableHandler.runWithCoroutine({
            // 显示Loading动画
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
        }, {
            // 执行任务
            UserTaskPresenter.findPwd(findPwdPageData.email.value!!, findPwdPageData.code.value!!)
        }, WeakReference(sdkUiViewModel) , { findPwdResult, sdkUiViewModel ->
            // 处理结果
            MgXLoading.hideLoading()
            if (findPwdResult.res.isSuccess) {
                sdkUiViewModel?.let {
                    it.resetPwdPresenter.resetPwdPageData.email = findPwdPageData.email.value!!
                    // A missing token is stored as an empty string.
                    it.resetPwdPresenter.resetPwdPageData.resetPassToken = findPwdResult.updatePassToken ?: ""
                    // Both fields are set before showFragment, so the reset-password page has them
                    // when it opens.
                    it.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_RESETPWD")
                }
            } else {
                if (!TextUtils.isEmpty(findPwdResult.res.msg)) {
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), findPwdResult.res.msg!!)
                } else {
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), CommonStatusCode.FAIL_NORESPONE.des)
                }
            }
        })
    }
}
