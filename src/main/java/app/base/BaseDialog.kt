/*
 * Base class for view-binding dialogs. The first show runs onCreate, which inflates the subclass
 * binding, installs it as content, applies size, centre gravity, animation and a transparent
 * background to the window, and then calls initViews and initData in that order. Every onStart
 * hides the system bars again. Show and dismiss paths check isShowing and print exceptions instead
 * of throwing. The Chain setters change the dialog or its window and return the dialog for
 * chaining.
 */
package app.base

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * width and height are window layout values applied in applyWindowParams; themeResId goes straight
 * to Dialog.
 */
abstract class BaseDialog<VB : ViewBinding>(
    val mContext: Context,
    themeResId: Int = R.style.BaseDialogStyle,     // 默认主题样式
    val width: Int = ViewGroup.LayoutParams.MATCH_PARENT,  // 默认宽度
    val height: Int = ViewGroup.LayoutParams.MATCH_PARENT, // 默认高度

) : Dialog(mContext, themeResId) {
    /**
     * viewBinding
     */
    lateinit var binding: VB

    /**
     * 安全关闭弹窗
     */
    open fun dismissSafely() {
        try {
            // dismiss is the override below, which checks isShowing again before calling
            // Dialog.dismiss.
            if (isShowing) dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * createBinding 创建 ViewBinding
     * inflater -> 用于渲染布局
     * parent -> 父容器
     */
    protected abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): VB

    /**
     * initViews 初始化 View
     */
    protected abstract fun initViews()

    /**
     * initData 初始化额外数据
     */
    protected abstract fun initData()

    /**
     * 隐藏系统导航栏
     */
    open fun hideSystemBars() {
        // Called from onStart, so the bars are hidden again each time the dialog becomes visible;
        // nothing happens if there is no window.
        window?.let { window ->
            // 1. API 30+ 用 WindowInsetsController（安全隐藏）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.apply {
                    // 隐藏所有系统栏（状态栏+导航栏）
                    hide(WindowInsets.Type.navigationBars() or WindowInsets.Type.systemBars())
                    // 沉浸式行为（滑动后自动显示，松手自动隐藏）
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // 2. API 30 以下用兼容方案（老方法）
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        }
    }
    override fun show() {
        try {
            // An exception from Dialog.show is printed and swallowed, so a failed show leaves the
            // dialog hidden and the caller keeps running.
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before initViews reads it; the lateinit
        // binding stays unset until the first show triggers onCreate.
        binding = createBinding(layoutInflater, null)
        setContentView(binding.root)
        // Running here means any gravity or size set through the Chain setters before the first
        // show is replaced by CENTER and the constructor's width and height.
        applyWindowParams()
        initViews()
        initData()
    }

    override fun onStart() {
        super.onStart()
        hideSystemBars()
    }

    /**
     * 设置窗口参数
     */
    private fun applyWindowParams() {
        window?.let { window ->
            // 去除 decorView 默认内边距
            window.decorView.setPadding(0, 0, 0, 0)
            val params = window.attributes.apply {
                this.width = this@BaseDialog.width
                this.height = this@BaseDialog.height
                gravity = Gravity.CENTER
            }
            window.attributes = params
            // 【核心】设置动画资源
            window.setWindowAnimations(R.style.DialogAnimation)
            window.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    /**
     * 安全显示弹窗（避免重复显示）
     */
    fun showIfNotShowing() {
        try {
            if (!isShowing) show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            // Dialog.dismiss is called only while showing, so repeated dismiss calls do nothing.
            if (isShowing) super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This reassigns the window attributes, so the new gravity also applies to a dialog that is
     * already showing.
     */
    fun setGravityChain(gravity: Int): BaseDialog<VB> {
        window?.let { win ->
            win.attributes = win.attributes.apply { this.gravity = gravity }
        }
        return this
    }
    /**     * 设置高度比例（如 0.5f 表示屏幕高度的 50%）     */
    fun setHeightRatio(ratio: Float): BaseDialog<VB> {
        window?.let { window ->
            val params = window.attributes
            // The ratio is multiplied by the display height in pixels and truncated; for example,
            // 0.5f on a display 2000 px tall gives 1000.
            params.height = (context.resources.displayMetrics.heightPixels * ratio).toInt()
            window.attributes = params
        }
        return this
    }

    /**     * 设置宽度比例（如 0.8f 表示屏幕宽度的 80%）     */
    fun setWidthRatio(ratio: Float): BaseDialog<VB> {
        window?.let { window ->
            val params = window.attributes
            // For example, 0.8f on a display 1080 px wide gives a width of 864 px.
            params.width = (context.resources.displayMetrics.widthPixels * ratio).toInt()
            window.attributes = params
        }
        return this
    }

    /**     * 链式设置是否可取消（返回弹窗自身）     */
    fun setCancelableChain(cancelable: Boolean): BaseDialog<VB> {
        setCancelable(cancelable)
        return this
    }

    /**     * 链式设置点击外部是否取消（返回弹窗自身）     */
    fun setCanceledOnTouchOutsideChain(canceled: Boolean): BaseDialog<VB> {
        setCanceledOnTouchOutside(canceled)
        return this
    }
}
