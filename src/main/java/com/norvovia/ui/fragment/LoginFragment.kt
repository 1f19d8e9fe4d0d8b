/*
 * Drives the phone-plus-code and WeChat login screen. initView wires click handlers that validate
 * input and call LoginViewModel, and observeData collects the view model's flows to re-enable the
 * login button, start a resend countdown or move to another screen. One Timer and a replaceable
 * TimerTask count down 120 seconds after a successful SMS send and keep the get-code button
 * disabled until the count reaches zero. WeChat login takes two steps: the button sets
 * ConfigUtils.mWxLoginGuidance to 2 and starts authorization, and the EventBus subscriber acts on
 * the result only while that flag is still 2.
 */
package com.norvovia.ui.fragment

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.FragmentLoginBinding
import com.norvovia.dialog.SliderValidationDialog
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.login.BindInvitationCodeActivity
import com.norvovia.ui.web.PrivacyPolicyActivity
import com.norvovia.utils.ClusterType
import com.norvovia.utils.ConfigUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.viewmodel.LoginViewModel
import app.liveroom.notify.ActivityStack as ActivityManager
import app.melrarix.SpUtils
import app.melrarix.SpanStyler
import app.liveroom.notify.VzanSPUtils as UserSession
import app.melrarix.showBottom
import app.melrarix.showMessageIfNotNull
import app.ui.dialog.WechatAuthDialog
import res.ColorResolver
import app.util.ResourceStringUtils
import viewext.ViewUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

/**
 * 登录页面
 */
class LoginFragment : BaseFragment<LoginViewModel, FragmentLoginBinding>() {

    /**
     * Read from the "key_hide_back_btn" argument. It is false when there are no arguments or the
     * key is absent, and only initView uses it, to hide ivBack.
     */
    val hideBackButton: Boolean by lazy {
        arguments?.getBoolean("key_hide_back_btn") ?: false
    }

    private val highlightText: String by lazy {
        ResourceStringUtils.getString(R.string.login_phone_wechat_authorization_tip_content_highlight)
    }


    private val highlightColor: Int by lazy {
        ColorResolver.getColor(R.color.login_phone_wechat_authorization_tip_content_highlight_text_color)
    }

    /**
     * Built once, on first use, and colors the first occurrence of highlightText. If the highlight
     * is not found, start and end both become 0. Example: content "abcXYZ" with highlight "XYZ"
     * gives index 3 and a span from 3 to 6.
     */
    private val tipSpannable: SpannableStringBuilder by lazy {
        ResourceStringUtils.getString(R.string.login_phone_wechat_authorization_tip_content)
                .let { SpannableStringBuilder(it) }
                .let {
                    val index = it.indexOf(highlightText)
                    val start = if (index < 0) 0 else index
                    val end = if (index >= 0) index + highlightText.length else 0
                    SpanStyler.setColorSpan(it, highlightColor, start, end)
                    return@let it
                }
    }

    /**
     * 倒计时
     */

    private val countdownTimer: Timer? = Timer()
    /**
     * Null until the first send; countdownReset replaces it with a new task on each successful
     * send.
     */
    private var countdownTask: TimerTask? = null
    /**
     * Seconds left before the get-code button is enabled again. Each tick decrements it on the
     * Timer's thread.
     */
    private var countdownSeconds = 120

    /**
     * Restores the 120-second count and cancels the current task if there is one. The timer itself
     * stays alive so a new task can be scheduled on it. If no task exists yet, the null checks
     * return early and only the count is reset.
     */
    private fun resetCountdown() {
        countdownSeconds = 120
        countdownTimer ?: return
        countdownTask ?: return
        countdownTask?.cancel()
    }

    // 只创建倒计时任务，由调用方负责调度
    private fun countdownReset() {
        // Each tick decrements on the Timer thread, then posts the button update to the UI thread.
        // At zero the task cancels itself through resetCountdown and re-enables tvGetCode.
        // Starting from 120 with a 1000 ms period, the 120th tick reaches 0, about two minutes
        // after the send.
        countdownTask = object : TimerTask() {
            override fun run() {
                countdownSeconds--
                requireActivity().runOnUiThread {
                    if (countdownSeconds <= 0) {
                        resetCountdown()
                        binding.tvGetCode.isEnabled = true
                    } else {
                        binding.tvGetCode.isEnabled = false
                    }
                }

            }

        }

    }

    override fun getViewModelClass() = LoginViewModel::class.java

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginBinding {
        return FragmentLoginBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        ViewUtils.setVisible(binding.ivBack, !hideBackButton)
        // The guard keeps a second initView call from registering twice, since EventBus throws on
        // a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        binding.ivBack.setOnClickListener {
            requireActivity().finish()
        }
        // Only emptiness is checked here; the 11-digit format check happens at login. The SMS
        // request goes out only after the slider check calls onVerified.
        binding.tvGetCode.setOnClickListener {
            val phone = binding.etPhone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                "请输入正确格式的手机号码~".showBottom()
                return@setOnClickListener
            }
            SliderValidationDialog.show(requireActivity(), phone, object : SliderValidationDialog.SliderValidationCallback {
                override fun onVerified() = viewModel.sendSMSCode(phone)
                // The failure text is shown only when it is non-empty. A null content becomes
                // empty through orEmpty and is suppressed.
                override fun onFailed(content: String?) {
                    content.orEmpty().let {
                        if (it.isNotEmpty()) it.showMessageIfNotNull()
                    }
                }
            })
        }

        // The checks run in order: agreement, then phone, then code. The first one that fails
        // shows its message and stops. After trimming, the phone must be exactly 11 characters
        // starting with "1": "13800000000" passes, while "2380000000" fails. The button then stays
        // disabled and relabelled until a failing login step restores it.
        binding.btnLogin.setOnClickListener {
            if (!binding.cbAgreement.isChecked) {
                "请先阅读并勾选同意《用户协议》和《隐私协议》".showBottom()
                return@setOnClickListener
            }
            val phone = binding.etPhone.text.toString().trim()
            if (phone.length != 11 || !phone.startsWith("1")) {

                "请输入正确格式的手机号码~".showBottom()
                return@setOnClickListener
            }
            val vfCode = binding.etCode.text.toString().trim()
            if (vfCode.isEmpty()) {

                "验证码不能为空~".showBottom()
                return@setOnClickListener
            }

            showLoading()
            binding.btnLogin.isEnabled = false
            binding.btnLogin.text = "正在提交,请稍后..."
            viewModel.phoneLoginV2(phone, vfCode)
        }
        binding.tvUserAgreement.setOnClickListener {
            PrivacyPolicyActivity.launch(requireActivity(),
                    "https://protocol.example/live/page/protocol?id=com.example.player&type=userAgreement", false)
        }
        binding.tvPrivacyAgreement.setOnClickListener {
            PrivacyPolicyActivity.launch(requireActivity(),
                    "https://protocol.example/live/page/protocol?id=com.example.player&type=privacyAgreement", false)
        }
        binding.btnWechatLogin.setOnClickListener {
            if (!binding.cbAgreement.isChecked) {
                "请先阅读并勾选同意《用户协议》和《隐私协议》".showBottom()
                return@setOnClickListener
            }
            // The value 2 marks this screen as the one that started WeChat authorization.
            // onMessageEvent checks it before acting on the result.
            ConfigUtils.mWxLoginGuidance.value = 2
            viewModel.launchWxLogin()
        }

        // Visibility is first set from loginMethod != 2, then the when refines it. A value of 3
        // hides the section unless WeChat is bound, 2 hides it, and 1 shows it. Any other value
        // keeps the first result.
        ViewUtils.setVisible(binding.llWechatLogin, UserSession.getAppBasicSetting().loginMethod != 2)
        when (UserSession.getAppBasicSetting().loginMethod) {
            3 -> {
                if (!UserSession.hasBindWx())
                    ViewUtils.hide(binding.llWechatLogin)
            }
            2 -> ViewUtils.hide(binding.llWechatLogin)
            1 -> ViewUtils.show(binding.llWechatLogin)
        }
    }

    override fun observeData() {
        lifecycleScope.launch {
            viewLifecycleOwner.lifecycleScope.launch {
                // A non-null bean is saved as the basic settings and sets the WeChat section: 1
                // and 4 show it, 2 and 3 hide it, and other values leave it unchanged. Null
                // emissions are ignored.
                viewModel.observeAppSettings().collect { bean ->
                    if (bean != null) {
                        UserSession.setAppBasicSetting(bean)
                        when (bean.loginMethod) {
                            1 -> ViewUtils.show(binding.llWechatLogin)
                            2 -> ViewUtils.hide(binding.llWechatLogin)
                            3 -> ViewUtils.hide(binding.llWechatLogin)
                            4 -> ViewUtils.show(binding.llWechatLogin)
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The order matters on success. A cancelled or already scheduled TimerTask cannot be
            // scheduled again, so the old task is cancelled and the count reset, then a fresh task
            // is created. That task is scheduled with a 1 s delay and a 1 s period.
            viewModel.smsSendResultFlow.collect { isSuccess ->
                if (isSuccess) {
                    resetCountdown()
                    countdownReset()
                    countdownTask?.let { countdownTimer?.schedule(it, 1000, 1000) }
                    "验证码发送成功~".showMessageIfNotNull()
                } else "验证码发送失败~".showMessageIfNotNull()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Steps 1, 2 and 3 count as success. When ClusterType.fromValue("2") equals STYLE_3,
            // success only calls refreshLoginState. Otherwise step 1 opens home, and step 2 opens
            // the select-account page prefixed by the stored "vz_share_host" value. Step 3 shows
            // the WeChat tip, then opens home. Each of these then calls
            // ActivityManager.finishActivity for HomeActivity. Any other step falls through and
            // restores the login button and its label.
            viewModel.loginStepFlow.collect {
                if (ClusterType.fromValue("2") == ClusterType.STYLE_3) {
                    val isValid = (it == 1) || (it == 2) || (it == 3)
                    if (isValid) {
                        viewModel.refreshLoginState()
                    } else {
                        binding.btnLogin.isEnabled = true
                        binding.btnLogin.text = "立即登录"
                    }
                    return@collect
                } else when (it) {
                    1 -> {
                        IntentUtils.startHomeActivity(requireActivity())
                        ActivityManager.finishActivity(HomeActivity::class.java)
                        return@collect
                    }
                    2 -> {
                        IntentUtils.startH5TopicLiveActivity(
                                requireActivity(), SpUtils.getString("vz_share_host", "") + "plug-ins/#/select-account"
                        )
                        ActivityManager.finishActivity(HomeActivity::class.java)
                        return@collect
                    }
                    3 -> {
                        WechatAuthDialog.checkLogin(tipSpannable)
                        IntentUtils.startHomeActivity(requireActivity())
                        ActivityManager.finishActivity(HomeActivity::class.java)
                        return@collect
                    }
                }

                binding.btnLogin.isEnabled = true
                binding.btnLogin.text = "立即登录"
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Each emitted value is passed to startBindWxPhoneActivity with request code 99.
            viewModel.newUserFlow.collect {
                requireActivity().also { activity ->
                    IntentUtils.startBindWxPhoneActivity(activity, it, 99)
                }

            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messageFlow.collect {
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // True stores the invite relation and opens home only if the activity is still
            // attached and not finishing. False stores false, opens the invitation-code binding
            // screen with true, then calls finishActivity for BindInvitationCodeActivity.
            viewModel.inviteRelationFlow.collect {
                if (it) {
                    UserSession.setHasInviteRelation(true)
                    activity?.also { current ->
                        if (!current.isFinishing)
                            IntentUtils.startHomeActivity(current)
                    }
                    ActivityManager.finishActivity(HomeActivity::class.java)
                } else {
                    UserSession.setHasInviteRelation(false)
                    requireActivity().also { activity ->
                        IntentUtils.startBindInvitationCodeActivity(activity, true)
                        ActivityManager.finishActivity(BindInvitationCodeActivity::class.java)
                    }
                }
            }
        }
    }

    /**
     * resetCountdown cancels the pending task so it stops ticking once the view is gone. The
     * unregister call pairs with the registration in initView.
     */
    override fun onDestroyView() {
        resetCountdown()
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The Timer thread lives as long as the fragment, not the view, so it is cancelled only here.
     * After this, no task can be scheduled on it.
     */
    override fun onDestroy() {
        countdownTimer?.cancel()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageEvent(msg: MessageEvent<*>) {
        when (msg.code) {
            // For this code, a data value of 0 with String content shows a loading indicator and
            // calls wechatLogin with that content. A value of -1 hides the loading indicator. The
            // event is ignored unless the guidance flag is still 2.
            655365 -> {
                if (ConfigUtils.mWxLoginGuidance.value == 2) { // 这个标志，防止当前页面不是用来调起登录的时候接收到微信登录成功的消息
                    when (msg.data) {
                        0 -> {
                            (msg.content as? String)?.also {
                                showLoading("登录中...")
                                viewModel.wechatLogin(it)
                            }
                        }
                        -1 -> {
                            hideLoading()
                        }
                    }
                }
            }
        }
    }
}
