/*
 * Base class for view-binding popups that build themselves during construction. The init block
 * inflates the subclass binding, makes it the content view, applies width, height, a transparent
 * background and touch flags, and then calls initListeners and initData. Show and dismiss helpers
 * check isShowing and print any exception instead of throwing.
 */
package app.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.viewbinding.ViewBinding

abstract class BasePopupWindow<VB : ViewBinding>(private val context: Context) : PopupWindow() {

    /**
     * ViewBinding（延迟初始化）
     */
    private lateinit var binding: VB

    /**
     * This runs while the base constructor executes, before any subclass property initializers, so
     * the createBinding, initListeners and initData overrides cannot rely on subclass fields being
     * set yet.
     */
    init {
        initPopup()
    }

    /**
     * 创建 ViewBinding（子类实现）
     * inflater -> 用于渲染布局
     * parent -> 父容器
     */
    protected abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): VB

    /**
     * 初始化 View 事件（如点击事件）
     */
    protected abstract fun initListeners()

    /**
     * 初始化数据（如加载列表）
     */
    protected abstract fun initData()

    /**
     * 创建背景 Drawable
     */
    protected open fun createBackground(): ColorDrawable {
        return ColorDrawable(Color.parseColor("#00000000"))
    }

    /**
     * 设置 PopupWindow 宽度（可被子类覆盖）
     */
    override fun getWidth(): Int {
        // A subclass overrides this and getHeight to choose the initial size that initPopup copies
        // into the popup.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * 设置 PopupWindow 高度（可被子类覆盖）
     */
    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun initPopup() {
        val inflater = LayoutInflater.from(context)
        binding = createBinding(inflater, null)
        contentView = binding.root
        // These are the overridable getters, so a subclass override decides the initial width and
        // height.
        width = getWidth() // 直接调用可覆盖的方法
        height = getHeight()
        setBackgroundDrawable(createBackground())
        // With focus, the popup receives key events such as back.
        isFocusable = true                // 可获取焦点
        isTouchable = true                // 可触摸
        isOutsideTouchable = true         // 点击外部关闭
        isClippingEnabled =false // 禁止裁剪到显示区域（内容溢出时不裁剪）
        // 初始化事件和数据
        initListeners()
        initData()
    }

    /**
     * 安全显示下拉式弹窗（错误捕获）
     */
    fun showAsDropDownSafely(anchor: View) {
        try {
            // The isShowing guard turns a repeated call into a no-op instead of a second show; any
            // exception is printed and swallowed.
            if (!isShowing) {
                showAsDropDown(anchor)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 安全显示定位弹窗（错误捕获）
     */
    open fun showAtLocationSafely(
        parent: View,
        gravity: Int,
        x: Int,
        y: Int
    ) {
        try {
            if (!isShowing) {
                showAtLocation(parent, gravity, x, y)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 安全关闭弹窗（错误捕获）
     */
    fun dismissSafely() {
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 获取上下文
     */
    protected fun getHostContext(): Context = context

    /**
     * 获取 Binding
     */
    protected fun getBinding(): VB = binding

    /**
     * 链式调用 - 设置宽度（返回当前实例）
     */
    fun setWidthChain(width: Int): BasePopupWindow<VB> {
        // This takes effect the next time the popup is shown; a popup that is already showing
        // needs PopupWindow.update.
        setWidth(width)
        return this
    }

    /**
     * 链式调用 - 设置高度（返回当前实例）
     */
    fun setHeightChain(height: Int): BasePopupWindow<VB> {
        setHeight(height)
        return this
    }
}
