/*
 * Shows toasts on the main thread through coroutines launched on Dispatchers.Main, keeping the
 * latest one in currentToast so each new toast or cancel() dismisses the previous one. The public
 * helpers only choose the text, duration and gravity and pass them to showToast. Bottom gravity
 * gets a platform toast built with makeText. Any other gravity is routed to showCustomToast, which
 * inflates the toast_custom layout and places it with setGravity.
 */
package app.melrarix

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import appcontext.AppContextHolder
import app.util.ResourceStringUtils
import com.vellevik.lib_base.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.liveroom.notify.Logger2 as LogUtils

/**
 * @Description: Toast 提示工具类
 */
object ToastUtils {
    /**
     * Only the most recent toast is kept; both show paths cancel it before replacing it, so at
     * most one toast from this object is pending.
     */
    private var currentToast: Toast? = null

    private const val TAG = "Toast==>"

    /**
     * 取消吐司提示
     */
    fun cancel() {
        // This runs on the caller's thread, unlike the show paths, which run on the main
        // dispatcher.
        currentToast?.cancel()
        currentToast = null
    }

    @JvmStatic
    fun showMessage(message: String, isLong: Boolean, gravity: Int) {
        // Any gravity other than Gravity.BOTTOM takes the custom-layout path. For example,
        // Gravity.TOP ends up in showCustomToast.
        showToast(message, isLong, gravity)
    }

    @JvmStatic
    fun showMessageRes(@StringRes resId: Int) {
        // The resource is turned into a string before dispatch, so the toast shows long at the
        // bottom with the platform style.
        showToast(ResourceStringUtils.getString(resId), true, Gravity.BOTTOM)
    }

    @JvmStatic
    fun showMessageIfNotNull(text: String?) {
        text?.let {
            showToast(text, isLong = true, gravity = Gravity.BOTTOM)
        }
    }

    @JvmStatic
    fun showLongCenter(message: String) {
        showToast(message, true, Gravity.CENTER)
    }

    @JvmStatic
    fun showShortBottom(message: String) {
        showToast(message, false, Gravity.BOTTOM)
    }

    @JvmStatic
    fun showShortCenter(message: String) {
        showToast(message, false, Gravity.CENTER)
    }

    fun showCustomMessage(message: String) {
        showCustomToast(message, true, Gravity.CENTER)
    }

    fun showShortCustomMessage(message: String) {
        showCustomToast(message, false, Gravity.CENTER)
    }

    /**
     * 显示自定义toast提醒
     */
    private fun showCustomToast(text: CharSequence, isLong: Boolean, gravity: Int) {
        LogUtils.log(TAG, "toastCustomMessage: $text")
        // A new scope is created for every call. When showToast delegates here, the toast appears
        // one main-thread dispatch later than a bottom toast would.
        CoroutineScope(Dispatchers.Main).launch {
            cancel()
            // The view is inflated with a null root, so layout params from the XML root are not
            // applied. If tv_msg is missing, the toast shows with the layout's default text.
            val inflate =
                LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.toast_custom, null)
            val tv = inflate.findViewById<TextView>(R.id.tv_msg)
            tv?.text = text
            currentToast = Toast(AppContextHolder.getContext()).apply {
                view = inflate
                duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            }
            //设置吐司显示位置
            currentToast?.setGravity(gravity, 0, 0)
            currentToast?.show()
        }
    }

    /**
     * 显示安卓原生toast提醒，非底部位置时改用自定义toast
     * @param text 需要显示的内容
     * @param isLong 是否显示长时间
     * @param gravity 吐司显示位置
     */
    private fun showToast(text: String, isLong: Boolean, gravity: Int) {
        LogUtils.log(TAG, "toastMessage: $text")
        CoroutineScope(Dispatchers.Main).launch {
            // Example: Gravity.CENTER is not BOTTOM, so showLongCenter and showShortCenter both
            // render the custom layout.
            if (gravity != Gravity.BOTTOM) {
                showCustomToast(text, isLong, gravity)
            } else {
                currentToast?.cancel()
                currentToast = null
                // No setGravity call is made on this path, so the platform's default bottom
                // position applies.
                currentToast = Toast.makeText(
                    AppContextHolder.getContext(),
                    text,
                    if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                )
                // view can be null for toasts created by makeText on newer platforms; the safe
                // calls then skip the centering of the message text.
                currentToast?.view?.apply {
                    findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER
                }

                // Toast.addCallback exists only from API 30, so older devices show the toast
                // without a dismiss callback.
                if (Build.VERSION.SDK_INT >= 30) {
                    currentToast?.addCallback(ToastDismissCallback())
                }
                currentToast?.show()
            }
        }
    }

}

/**
 * Shows this text as a toast at the bottom; a null text shows nothing.
 */
fun String?.showMessageIfNotNull() {
    ToastUtils.showMessageIfNotNull(this)
}

/**
 * Shows this text as a short toast at the bottom.
 */
fun String.showBottom() {
    ToastUtils.showShortBottom(this)
}
