/*
 * Shows a PrivacyPolicyFragment in frame_container and passes it the page URL and the show-URL
 * flag through PrivacyPolicyViewModel rather than fragment arguments. launch puts both values into
 * the intent as extras. initView copies them into the view model before adding the fragment, and
 * key presses go to the fragment's bridge first.
 */
package com.norvovia.ui.web

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.R
import com.norvovia.databinding.ActivityPrivacyPolicyBinding
import com.norvovia.ui.fragment.PrivacyPolicyFragment
import com.norvovia.viewmodel.PrivacyPolicyViewModel

class PrivacyPolicyActivity : BaseActivity<PrivacyPolicyViewModel, ActivityPrivacyPolicyBinding>() {
    override fun getViewModelClass(): Class<PrivacyPolicyViewModel> {
        return PrivacyPolicyViewModel::class.java
    }

    override fun createViewBinding(): ActivityPrivacyPolicyBinding {
        return ActivityPrivacyPolicyBinding.inflate(layoutInflater)
    }

    private fun createFragment(): PrivacyPolicyFragment {
        return PrivacyPolicyFragment.newInstance()

    }

    private val lazyFragment: Lazy<PrivacyPolicyFragment> =
        lazy { createFragment() }


    /**
     * Every access returns the same instance, so initView and onKeyDown refer to the fragment that
     * was added.
     */
    private val fragment: PrivacyPolicyFragment
        get() = lazyFragment.value

    override fun initView() {
        viewModel.url = intent.getStringExtra("topicUrl")
        // Defaults to true when the extra is absent.
        viewModel.showUrl = intent.getBooleanExtra("isShowUrl", true)
        supportFragmentManager.beginTransaction().add(R.id.frame_container,fragment).commit()
    }

    override fun initData() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is consumed only when the bridge exists and handles it; otherwise the default
        // handling applies.
        if (fragment.bridge != null) {
            if (fragment.bridge!!.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    companion object {
        /**
         * The extra keys set here must match the ones initView reads.
         */
        fun launch(activity: Context, topicUrl: String, isShowUrl: Boolean? = true) {
            val intent = Intent(activity, PrivacyPolicyActivity::class.java)
            intent.putExtra("topicUrl", topicUrl)
            intent.putExtra("isShowUrl", isShowUrl)
            activity.startActivity(intent)
        }
    }
}
