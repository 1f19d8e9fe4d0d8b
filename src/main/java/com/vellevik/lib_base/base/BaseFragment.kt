package com.vellevik.lib_base.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.launch

/**
 * Base of the app's view-binding fragments: creates the view binding in onCreateView and the view
 * model on first use, follows the view model's loading state while the view lives, then runs
 * initView, initListener, observeData and initData from onViewCreated.
 */
abstract class BaseFragment<VM : BaseViewModel, VB : ViewBinding> : Fragment() {
    private var viewBinding: VB? = null
    private var viewModelInstance: VM? = null
    private var loadingDialog: ProgressDialog? = null

    /** Whether initData has run for the current data; a reset makes the next onResume run it again. */
    private var dataLoaded = false

    protected abstract fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    protected abstract fun getViewModelClass(): Class<VM>

    /** Where the view model is kept; fragments that share their activity's view model return the activity. */
    open fun getViewModelStoreOwner(): ViewModelStoreOwner = this

    /** The activity hosting this fragment. */
    open fun getHostActivity(): FragmentActivity = requireActivity()

    /** The fragment's view binding, valid between onCreateView and onDestroyView. */
    val binding: VB
        get() = checkNotNull(viewBinding) { "binding is used outside the fragment's view" }

    /** The fragment's view model, created on first use in [getViewModelStoreOwner]. */
    val viewModel: VM
        get() = viewModelInstance
            ?: ViewModelProvider(getViewModelStoreOwner())[getViewModelClass()].also { viewModelInstance = it }

    open fun initView() {}

    open fun initListener() {}

    open fun observeData() {}

    open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val created = createViewBinding(inflater, container)
        viewBinding = created
        return created.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadingFlow.collect { message ->
                    if (message == null) hideLoading() else showLoading(message)
                }
            }
        }
        initView()
        initListener()
        observeData()
        initData()
        dataLoaded = true
    }

    override fun onResume() {
        super.onResume()
        if (!dataLoaded && viewBinding != null) {
            initData()
            dataLoaded = true
        }
    }

    /** Marks the data as loaded or not; when not, the next onResume runs initData again. */
    fun setDataLoaded(loaded: Boolean) {
        dataLoaded = loaded
    }

    fun isDataLoaded(): Boolean = dataLoaded

    /** Dark status-bar icons and text when [dark] is true (for light pages), light ones otherwise. */
    fun setStatusBarDarkFont(dark: Boolean) {
        val activity = activity ?: return
        StatusBarHelper.setLightStatusBar(activity, dark)
    }

    /** Shows the hosting BaseActivity's loading indicator, or the fragment's own when hosted elsewhere. */
    fun showLoading(message: String = "") {
        val host = activity ?: return
        if (host is BaseActivity<*, *>) {
            host.showLoading(message)
            return
        }
        val dialog = loadingDialog ?: ProgressDialog(host).also {
            it.setCancelable(false)
            loadingDialog = it
        }
        dialog.setMessage(message)
        if (!dialog.isShowing && !host.isFinishing) dialog.show()
    }

    fun hideLoading() {
        (activity as? BaseActivity<*, *>)?.hideLoading()
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroyView() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog = null
        viewBinding = null
        super.onDestroyView()
    }
}
