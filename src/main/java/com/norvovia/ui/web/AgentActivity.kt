/*
 * Hosts the agent web page in one of two fragments. initView copies the intent extras into the
 * shared AgentViewModel and puts either the TBS fragment or the plain web fragment into
 * frame_container, chosen by a stored setting. The back callback, registered from initData, first
 * tries the TBS web view's history, then the plain fragment's bridge, and finishes the activity
 * when neither takes the press. The companion start builds the intent with the same extra keys
 * that initView reads.
 */
package com.norvovia.ui.web

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.WindowInsetsCompat
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.databinding.ActivityAgentBinding
import com.norvovia.ui.web.tbs.AgentTbsFragment
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.AgentViewModel
import app.liveroom.notify.EventBus as EventDispatcher
import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils as SPUtils

class AgentActivity : BaseActivity<AgentViewModel, ActivityAgentBinding>() {
    /**
     * Assigned in registerBackCallback, which runs from initData.
     */
    private lateinit var backPressedCallback: OnBackPressedCallback

    /**
     * Created on first access. initView attaches one of the two fragments, but the back handler
     * reads both.
     */
    private val agentFragment: AgentFragment by lazy {
        AgentFragment()
    }

    private val agentTbsFragment: AgentTbsFragment by lazy {
        AgentTbsFragment()
    }

    private fun registerBackCallback() {
        // 网页能处理返回时交给网页，否则关闭页面
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    val tbsWebView = agentTbsFragment.webView
                    // The TBS view steps back only when it has history and its current URL is not
                    // a page that isYiBaoPayUrl flags. Otherwise control falls through to the
                    // bridge check.
                    if (tbsWebView != null && !WebViewConfig.isYiBaoPayUrl(tbsWebView.url) && tbsWebView.canGoBack()) {
                        tbsWebView.goBack()
                        return
                    }
                    val bridge = agentFragment.bridge
                    val webView = bridge?.webCreator?.webView
                    if (bridge != null && webView != null && !WebViewConfig.isYiBaoPayUrl(
                            webView.url
                        )
                    ) {
                        // A true result from back() means the bridge consumed the press, so the
                        // activity stays open.
                        if (bridge.back()) {
                            return
                        }
                    }

                } catch (e: Exception) {
                    // Any exception from either check is only printed, and control still reaches
                    // finish().
                    e.printStackTrace()
                }
                // finish activity
                finish()
            }
        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }


    override fun createViewBinding(): ActivityAgentBinding {
        return ActivityAgentBinding.inflate(layoutInflater)
    }

    override fun initData() {
        registerBackCallback()
    }

    override fun getViewModelClass(): Class<AgentViewModel> {
        return AgentViewModel::class.java
    }


    override fun initView() {
        // These keys must match the ones written in start. topicUrl is null if the extra is
        // absent.
        viewModel.topicUrl = intent.getStringExtra("topicUrl")
        viewModel.agentEncryId = intent.getStringExtra("agentEncryId")
        Logger2.log("=======viewModel.agentEncryId======"+viewModel.agentEncryId)
        // Falls back to true when the extra is missing or was stored as null.
        viewModel.isShowUrl = intent.getBooleanExtra("isShowUrl", true)
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved.
        supportFragmentManager.beginTransaction().apply {
            if (SPUtils.isWebTbs()) {
                replace(R.id.frame_container, agentTbsFragment)
            } else {
                replace(R.id.frame_container, agentFragment)
            }
        }.commitAllowingStateLoss()
    }


    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 键盘弹出时底部留出输入法高度，否则留出导航栏高度
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Example: with the keyboard shown and an IME bottom inset of 800, the bottom padding is
        // 800. With it hidden, the value named keyboard is used instead, which holds the
        // navigation bar inset, such as 48.
        val imeInsets = insets.isVisible(WindowInsetsCompat.Type.ime())
        val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val keyboard: Int = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        v.setPadding(
            systemInsets.left, systemInsets.top, systemInsets.right, if (imeInsets) {
                imeHeight
            } else
                keyboard
        )
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    companion object {

        fun start(
            activity: Activity,
            topicUrl: String,
            agentEncryId: String?,
            isShowUrl: Boolean? = true
        ) {

            val intent = Intent(activity, AgentActivity::class.java).apply {
                putExtra("topicUrl", topicUrl)
                putExtra("agentEncryId", agentEncryId)
                // isShowUrl is nullable. A null value leads getBooleanExtra in initView to its
                // default of true.
                putExtra("isShowUrl", isShowUrl)
            }
            activity.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted on every destroy, not only when the activity is finishing, and only after
        // super.onDestroy has run.
        EventDispatcher.post(MessageEvent(655366, null))
    }
}
