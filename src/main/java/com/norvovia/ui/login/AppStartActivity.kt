package com.norvovia.ui.login

import android.content.Intent
import app.ui.dialog.ProtocolDialog
import com.norvovia.databinding.ActivityAppStartBinding
import com.norvovia.utils.IntentUtils
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.BaseViewModel
import app.liveroom.notify.VzanSPUtils as UserSession

/**
 * The start page. On a first start it asks for privacy consent; once agreed it goes on to the
 * guidance (login) screen, or home for a logged-in user.
 */
class AppStartActivity : BaseActivity<BaseViewModel, ActivityAppStartBinding>() {

    override fun createViewBinding(): ActivityAppStartBinding = ActivityAppStartBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
    }

    override fun initData() {
        if (UserSession.isShowProtocol()) {
            goNext()
        } else {
            ProtocolDialog(this, object : ProtocolDialog.Callback {
                override fun onAgreed() = goNext()
            }).show()
        }
    }

    private fun goNext() {
        if (UserSession.isLoggedIn()) {
            IntentUtils.startHomeActivity(this)
        } else {
            startActivity(Intent(this, GuidanceActivity::class.java))
        }
        finish()
    }
}
