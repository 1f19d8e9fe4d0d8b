/*
 * Draws a four-row form in code and wires two buttons to the view model. One button requests a
 * code for the trimmed phone number; the other submits the number and code together. The login
 * info from the intent is set on the view model before any click can happen, so bindAccountPhoneV3
 * has the WeChat login to bind to. Success is not read from the click itself but from
 * loginStepFlow.
 */
package com.norvovia.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.liveroom.notify.ActivityStack
import app.melrarix.ToastUtils
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.viewmodel.LoginViewModel
import kotlinx.coroutines.launch

/**
 * A new WeChat user binds a phone number: the number gets a verification code
 * (LoginViewModel.sendVerifyCode), and number plus code are bound to the WeChat login the screen
 * was opened for ([EXTRA_LOGIN_INFO], LoginViewModel.bindAccountPhoneV3). Once bound the user is
 * logged in and goes home, and the screen ends with RESULT_OK.
 */
class BindWxPhoneActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        // `as?` gives null instead of throwing when the extra is absent or of another type, and
        // that null is what the view model then holds.
        viewModel.loginInfo = intent.getSerializableExtra(EXTRA_LOGIN_INFO) as? LoginInfoEntity

        val padding = (24 * resources.displayMetrics.density).toInt()
        val phoneInput = EditText(this).apply {
            hint = "请输入手机号"
            inputType = InputType.TYPE_CLASS_PHONE
        }
        val sendCode = Button(this).apply { text = "获取验证码" }
        val codeInput = EditText(this).apply {
            hint = "请输入验证码"
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val bind = Button(this).apply { text = "绑定手机号" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // A lambda, not one shared object, so each addView call gets its own LayoutParams
            // instance.
            val params = { LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
            addView(phoneInput, params())
            addView(sendCode, params())
            addView(codeInput, params())
            addView(bind, params())
        })

        sendCode.setOnClickListener {
            val phone = phoneInput.text.toString().trim()
            if (phone.isEmpty()) ToastUtils.showMessageIfNotNull("请输入手机号") else viewModel.sendVerifyCode(phone)
        }
        bind.setOnClickListener {
            val phone = phoneInput.text.toString().trim()
            val code = codeInput.text.toString().trim()
            // Both fields must be non-empty after trimming; their format is not checked here.
            if (phone.isEmpty() || code.isEmpty()) {
                ToastUtils.showMessageIfNotNull("请输入手机号和验证码")
            } else {
                viewModel.bindAccountPhoneV3(phone, code)
            }
        }
        lifecycleScope.launch {
            // Only step 1 acts. Any other value is ignored and the screen stays open.
            viewModel.loginStepFlow.collect { step ->
                if (step == 1) {
                    IntentUtils.startHomeActivity(this@BindWxPhoneActivity)
                    ActivityStack.finishActivity(HomeActivity::class.java)
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    companion object {
        const val EXTRA_LOGIN_INFO = "loginInfo"

        /**
         * Puts the login info under EXTRA_LOGIN_INFO, the key onCreate reads back with
         * getSerializableExtra.
         */
        fun createIntent(context: Context, loginInfo: LoginInfoEntity): Intent =
            Intent(context, BindWxPhoneActivity::class.java).putExtra(EXTRA_LOGIN_INFO, loginInfo)
    }
}
