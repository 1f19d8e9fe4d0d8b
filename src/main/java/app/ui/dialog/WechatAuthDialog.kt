/*
 * Asks the user to sign in with WeChat from a modal dialog and reports the outcome through a
 * callback, or through checkLogin as a suspended Boolean. Tapping login sets mWxLoginGuidance to 3
 * and sends a SendAuth request through a lazily created IWXAPI. The authorization code comes back
 * as an EventBus MessageEvent, which the dialog receives from construction until it is cancelled
 * or dismissed. In mode 1 the code goes to onMessage and the dialog closes. Otherwise
 * loginWithCode exchanges the code with the server on the main dispatcher, stores the returned
 * login data when the response asks for it, and passes the success flag to onResult.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellevik.lib_base.R
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.databinding.DialogViewWechatAuthorizationBinding
import com.norvovia.utils.ConfigUtils

import app.content.request.ApiClientHolder
import app.melrarix.ClickGuard
import app.liveroom.notify.EventBus as EventBusUtils
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.liveroom.notify.ActivityStack

import org.greenrobot.eventbus.ThreadMode

import appcontext.AppContextHolder

import org.greenrobot.eventbus.Subscribe

import viewext.ViewUtils

/**
 * mode defaults to 0; onMessage is only reached on the mode 1 path of the event handler.
 */
class WechatAuthDialog constructor(
    activity: Activity,
    val message:CharSequence,
    val mode:Int?=0,
    private val onResult:(Boolean)->Unit,
    val onMessage: ((String) -> Unit)? = null
) : Dialog(activity, R.style.MsgDialogThemeR16) {

    /**
     * Created on the first login tap, not when the dialog opens.
     */
    private val wxApi: IWXAPI by lazy { createWxApi() }
    private val binding: DialogViewWechatAuthorizationBinding by lazy { inflateBinding(activity) }
    private var loginJob: Job? = null

    /**
     * Subscribes before the content is set. Touching binding in setContentView inflates the
     * layout, which bindViews then fills.
     */
    init {
        EventBusUtils.register(this)
        setOnCancelListener { onCancelled(it) }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(binding.root)
        bindViews()
    }

    companion object{
        /**
         * 在主线程启动处理流程，挂起直到拿到结果
         */
        suspend fun checkLogin(message:CharSequence,mode:Int?=0,onMessage: ((String) -> Unit)? = null)= suspendCoroutine<Boolean> { cont->
            CoroutineScope(Dispatchers.Main).launch {
                // Runs on Main because a Dialog must be built on the UI thread. The caller stays
                // suspended until cont is resumed.
                checkLoginCoroutine(message, mode, onMessage, cont)
            }
        }

        /**
         * Shows the dialog over the current activity and resumes [cont] once with its result.
         * Without an activity to show it on, the result is false.
         */
        private fun checkLoginCoroutine(
            message: CharSequence,
            mode: Int?,
            onMessage: ((String) -> Unit)?,
            cont: Continuation<Boolean>
        ) {
            // With no live activity to show the dialog on, the call resumes at once with false.
            val activity = ActivityStack.currentActivity()
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                cont.resume(false)
                return
            }
            // Resuming a continuation twice throws, so this flag lets only the first of onResult
            // or onMessage deliver a value.
            var resumed = false
            val dialog = WechatAuthDialog(activity, message, mode, onResult = { success ->
                if (!resumed) {
                    resumed = true
                    cont.resume(success)
                }
            }, onMessage = { code ->
                onMessage?.invoke(code)
                if (!resumed) {
                    resumed = true
                    // In mode 1, receiving a code counts as success even though no server login
                    // runs.
                    cont.resume(true)
                }
            })
            dialog.show()
        }
    }

    /**
     * Runs on cancel(). It stops any pending server login and ends event delivery.
     */
    private fun onCancelled(di: DialogInterface) {
        loginJob?.cancel()
        EventBusUtils.unregister(this)
    }

    private fun inflateBinding(activity: Activity): DialogViewWechatAuthorizationBinding {
        return DialogViewWechatAuthorizationBinding.inflate(activity.layoutInflater)
    }

    private fun createWxApi(): IWXAPI {
        val api = WXAPIFactory.createWXAPI(
            AppContextHolder.getContext(),
            "YOUR_WECHAT_APP_ID",
            true
        )
        api.registerApp("YOUR_WECHAT_APP_ID")
        return api
    }

    override fun dismiss() {
        super.dismiss()
        // Unsubscribes on dismissal too, so closing by either route stops further events.
        EventBusUtils.unregister(this)
    }

    /**
     * Cancels any earlier login job, so only the most recent code is exchanged with the server.
     */
    private fun loginWithCode(code: String) {
        ViewUtils.show(binding.layoutLoading.root)
        loginJob?.cancel()
        loginJob = CoroutineScope(Dispatchers.Main).launch {
            val response = ApiClientHolder.loginByWechatCode(code)
            ViewUtils.hide(binding.layoutLoading.root)
            
            // 检查协程是否已取消
            if (!isActive) return@launch
            
            // Login info is saved only when needChangeUserInfo is true, and the token only when it
            // is not empty.
            response.dataBean?.let {
                if (it.needChangeUserInfo == true) {
                    UserSession.saveLoginInfo(it)
                    it.authorization?.takeIf { auth -> auth.isNotEmpty() }?.let { auth ->
                        UserSession.saveToken(auth)
                    }
                }
            }

            // On failure the server message is shown, and onResult below still receives false.
            if (!response.isSuccess) {
                ToastUtils.showMessageIfNotNull("msg:${response.msg}")
            }

            cancel()
            onResult(response.isSuccess)
        }
    }

    private fun bindViews() {
        binding.tvMessage.text = message
        binding.tvCancel.setOnClickListener { onCancelClick(it) }
        binding.tvLogin.setOnClickListener { onLoginClick(it) }
    }

    /**
     * Reports false before cancelling, so a suspended checkLogin resumes with false.
     */
    private fun onCancelClick(view: View) {
        if (ClickGuard.isFastClick()) return
        onResult(false)
        cancel()
    }

    private fun onLoginClick(view: View) {
        if (ClickGuard.isFastClick()) return
        startWechatLogin()
    }

    private fun onSendFinished(success: Boolean) {
        LogUtils.log("========onSendFinish=======$success")
    }


    // ============ 事件处理 ============

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        // Ignores events unless they carry this code and the guidance flag is 3, which
        // startWechatLogin sets before sending.
        if (event.code != 655365 || (ConfigUtils.mWxLoginGuidance.value as? Int) != 3) {
            return
        }

        event.content?.let { code ->
            if (mode==1){
                // Hands the code to onMessage and closes the dialog without a server login.
                onMessage?.invoke(code)
                cancel()
            }else{
                loginWithCode(code)
            }
        }
    }


    private fun startWechatLogin() {
        // Set before the request is sent, so the returning event passes the filter in
        // onMessageEvent.
        ConfigUtils.mWxLoginGuidance.value = 3
        wxApi?.let { api ->
            if (!api.isWXAppInstalled) {
                ToastUtils.showShortBottom("您还未安装微信客户端")
                return
            }
            val req = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                state = "app_wx_login"
            }
            // sendReq only reports whether the request was handed to WeChat; the authorization
            // code arrives later as an event.
            val sent = api.sendReq(req)
            onSendFinished(sent)
            if (!sent) {
                ToastUtils.showShortBottom("微信登录sendReq失败")
            }
        } ?: ToastUtils.showShortBottom("微信IWXAPI未初始化成功")
    }
}
