/*
 * Builds its form in code with no layout file: one text field above one button. A tap trims the
 * input and either shows a toast or passes the code to the view model. The outcome arrives
 * separately through joinJdtFlow, so the click handler and the collector share only the view
 * model. The fromLogin extra, read once in onCreate, only decides whether home opens before the
 * screen finishes.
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
import app.melrarix.ToastUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.viewmodel.LoginViewModel
import kotlinx.coroutines.launch

/**
 * Asks for the invitation code and binds it (LoginViewModel.joinJdt). Once bound, a user coming
 * from login goes on to the home screen; the screen then closes.
 */
class BindInvitationCodeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        val fromLogin = intent.getBooleanExtra(EXTRA_FROM_LOGIN, false)

        // 24dp converted to pixels by screen density; at a density of 3.0 this gives 72px on each
        // side.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val codeInput = EditText(this).apply {
            hint = "请输入邀请码"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        val submit = Button(this).apply { text = "确定" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(codeInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(submit, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })

        submit.setOnClickListener {
            // Trimmed, so a code of only spaces counts as empty and never reaches the view model.
            val code = codeInput.text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.showMessageIfNotNull("请输入邀请码")
            } else {
                viewModel.joinJdt(code)
            }
        }
        lifecycleScope.launch {
            // Only a true emission acts, so a false one leaves the screen open for another try.
            // The collector runs in lifecycleScope and stops when the activity is destroyed.
            viewModel.joinJdtFlow.collect { success ->
                if (success) {
                    if (fromLogin) IntentUtils.startHomeActivity(this@BindInvitationCodeActivity)
                    finish()
                }
            }
        }
    }

    companion object {
        private const val EXTRA_FROM_LOGIN = "fromLogin"

        /**
         * Builds the intent with the same key that onCreate reads. An intent without the extra
         * gives fromLogin false, and home is then not opened.
         */
        fun createIntent(context: Context, fromLogin: Boolean): Intent =
            Intent(context, BindInvitationCodeActivity::class.java).putExtra(EXTRA_FROM_LOGIN, fromLogin)
    }
}
