/*
 * Fills the layout's fl_container with LoginFragment through BaseActivity's binding and view-model
 * hooks; initData does nothing.
 */
package com.norvovia.ui.login

import com.norvovia.R
import com.norvovia.databinding.ActivityGuidanceBinding
import com.norvovia.ui.fragment.LoginFragment
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.BaseViewModel

/**
 * The guidance screen that a logged-out user sees; it hosts the login in its container.
 */
class GuidanceActivity : BaseActivity<BaseViewModel, ActivityGuidanceBinding>() {

    override fun createViewBinding(): ActivityGuidanceBinding = ActivityGuidanceBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        // Checking the container first stops a recreated activity, whose fragment was restored,
        // from adding a second login fragment.
        if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, LoginFragment()).commit()
        }
    }

    override fun initData() {
    }
}
