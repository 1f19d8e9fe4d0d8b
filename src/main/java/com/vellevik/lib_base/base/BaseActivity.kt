package com.vellevik.lib_base.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.launch

/**
 * Base of the app's activities: creates the view binding and the view model, sets the content,
 * applies window insets, follows the view model's loading state, then runs initView and initData.
 */
abstract class BaseActivity<VM : BaseViewModel, VB : ViewBinding> : AppCompatActivity() {
    private var viewBinding: VB? = null
    private var viewModelInstance: VM? = null
    private var loadingDialog: ProgressDialog? = null

    protected abstract fun createViewBinding(): VB

    protected abstract fun getViewModelClass(): Class<VM>

    protected abstract fun initView()

    protected abstract fun initData()

    /** The screen's view binding, created in onCreate. */
    val binding: VB
        get() = checkNotNull(viewBinding) { "binding is used before onCreate" }

    /** The screen's view model, created on first use. */
    val viewModel: VM
        get() = viewModelInstance ?: ViewModelProvider(this)[getViewModelClass()].also { viewModelInstance = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = createViewBinding()
        viewBinding = binding
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets -> onApplyWindowInsets(v, insets) }
        lifecycleScope.launch {
            viewModel.loadingFlow.collect { message ->
                if (message == null) hideLoading() else showLoading(message)
            }
        }
        initView()
        initData()
    }

    /** Keeps the content clear of the system bars; screens that draw behind them override it. */
    open fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    fun showLoading(message: String = "") {
        val dialog = loadingDialog ?: ProgressDialog(this).also {
            it.setCancelable(false)
            loadingDialog = it
        }
        dialog.setMessage(message)
        if (!dialog.isShowing && !isFinishing) dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }
}
