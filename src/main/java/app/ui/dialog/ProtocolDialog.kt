/*
 * Shows a consent dialog that can't be cancelled and blocks use of the app until the user ticks
 * the agreement checkbox and taps agree. initViews fills the title and body from string resources
 * and builds the agreement sentence with two clickable spans that open the user agreement and
 * privacy policy pages. It then wires the three controls. Agreeing stores acceptance, runs the
 * app's post-consent setup and calls the optional Callback before dismissing. Repeated disagree
 * taps in quick succession finish the host activity.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CompoundButton

import app.base.BaseDialog
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession

import com.norvovia.R
import com.norvovia.databinding.DialogProtocolBinding
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.IntentUtils

import app.util.ResourceStringUtils

/**
 * The listener may be null; agreeing still stores acceptance and dismisses the dialog in that
 * case.
 */
class ProtocolDialog(mContext: Context, private var listener: Callback? = null) : BaseDialog<DialogProtocolBinding>(mContext, R.style.BaseDialogStyle, WRAP_CONTENT, WRAP_CONTENT) {

    interface Callback {
        fun onAgreed()
    }

    /**
     * Three disagree taps, each within 3000 ms of the one before, finish the activity. For
     * example, taps at 0, 1000 and 2000 ms give counts 1, 2 and 3. The first tap shows the
     * consent-required toast, the second shows the press-again-to-exit toast, and the third
     * finishes. A gap of 3000 ms or more resets the count to 1.
     */
    private fun onExitClick(view: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < 3000) {
            clickCount++
            if (clickCount >= 3) {
                (mContext as? Activity)?.finish()
                return
            }
        } else {
            clickCount = 1
        }
        lastClickTime = currentTime
        if (clickCount == 1) {
            ToastUtils.showShortBottom("需要获取您的同意，才可继续使用。")
        } else {
            ToastUtils.showShortBottom("再按一次退出App")
        }
    }

    private fun onAgreeClick(view: View) {
        if (!binding.cbAgree.isChecked) {
            ToastUtils.showShortBottom("请先阅读并勾选同意《用户协议》和《隐私协议》")
            return
        }
        // Acceptance is stored and post-consent setup runs before the listener is told, so the
        // callback sees the agreed state.
        UserSession.acceptProtocol()
        AppInitUtils.onPrivacyAgreed()
        listener?.onAgreed()
        dismiss()
    }

    /**
     * Enabled and selected move together with the checkbox, so the agree button's state-based look
     * follows it; refreshDrawableState makes the drawables pick up the change.
     */
    private fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            binding.tvAgree.apply {
                this.isEnabled = true
                this.isSelected = true
                refreshDrawableState()
            }
        } else {
            binding.tvAgree.apply {
                this.isEnabled = false
                this.isSelected = false
                refreshDrawableState()
            }
        }
    }
    /**
     * Counts disagree taps in the current burst. Because lastClickTime starts at 0, the first tap
     * falls outside the 3000 ms window and sets this to 1.
     */
    var clickCount = 0
    var lastClickTime = 0L
    override fun initViews() {
        // Back presses and outside touches can't close the dialog, so it only goes away through
        // the agree or exit paths.
        setCancelableChain(false)
        setCanceledOnTouchOutsideChain(false)
        binding.tvTitle.text = ResourceStringUtils.formatString(
            R.string.protocol_welcome_message,
            ResourceStringUtils.getString(R.string.app_name)
        )
        binding.tvContent.text = ResourceStringUtils.formatString(
            R.string.protocol_welcome_content,
            ResourceStringUtils.getString(R.string.app_name)
        )
        // 设置协议链接
        val spannable = SpannableStringBuilder("更多内容, 欢迎您点击查看《用户协议》 与《隐私政策》")
        // Read once and captured by both spans, so both links share the main color.
        val color = mContext.getColor(R.color.color_main)
        
        // 给"《用户协议》"添加点击事件
        val userAgreementText = "《用户协议》"
        // The searched literal must match the builder's text. A missing substring gives -1 and
        // makes setSpan throw. Here the start is 13, and the six-character title spans 13 to 19.
        val userAgreementStart = "更多内容, 欢迎您点击查看《用户协议》 与《隐私政策》".indexOf(userAgreementText)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 跳转到用户协议页面
                IntentUtils.startPrivacyPolicyActivity(mContext, "https://portal.example/live/page/protocol?id=com.example.player&type=userAgreement")

            }

            // Draws the link in the main color with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, userAgreementStart, userAgreementStart + userAgreementText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        // 给"《隐私政策》"添加点击事件
        val privacyText = "《隐私政策》"
        // Searched in the same sentence; it starts at 21 and spans 21 to 27, the end of the text.
        val privacyStart = "更多内容, 欢迎您点击查看《用户协议》 与《隐私政策》".indexOf(privacyText)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 跳转到隐私政策页面
                IntentUtils.startPrivacyPolicyActivity(mContext, "https://portal.example/live/page/protocol?id=com.example.player&type=privacyAgreement")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyStart + privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvProtocol.text = spannable
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        binding.tvProtocol.movementMethod = LinkMovementMethod.getInstance()
        binding.tvDisagree.setOnClickListener { onExitClick(it) }


        binding.tvAgree.setOnClickListener { onAgreeClick(it) }
        binding.cbAgree.setOnCheckedChangeListener { buttonView, isChecked -> onCheckChanged(buttonView, isChecked) }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): DialogProtocolBinding {
        // Inflated without attaching to the parent.
        return DialogProtocolBinding.inflate(inflater,parent,false)
    }

    override fun initData() {
    }
}
