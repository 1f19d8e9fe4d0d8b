/*
 * Drives the login screen: it picks which login UI to show from the cached app settings and the
 * session state, and it runs the WeChat, phone-code, token, invite-code and phone-binding requests
 * inside viewModelScope. Each request follows the same pattern. It shows loading, calls
 * ApiClientHolder, hides loading, stores session data through UserSession, and then reports the
 * result as an event on a shared flow that the screen collects. WeChat login has two stages.
 * launchWxLogin sends the auth request, and wechatLogin is later called with the returned code.
 * New users come out on newUserFlow, and bindAccountPhoneV3 needs loginInfo to be set before it
 * can bind a phone. saveLoginInfo, phoneLoginV2 and bindAccountPhoneV3 all report success as step
 * 1 on loginStepFlow.
 */
package com.norvovia.viewmodel

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import app.content.request.ApiClientHolder
import appcontext.AppContextHolder
import app.liveroom.notify.Logger2 as LogUtils
import app.melrarix.SpUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.SendReqCallback
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.AppBasicSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.bean.LoginUIStyleBean
import com.norvovia.utils.JiGuangLoginUtils
import com.norvovia.utils.LoginUtils
import java.io.InterruptedIOException
import java.net.SocketException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {

    private val logTag = "LoginViewModel ==>"

    /**
     * Built on first access and registered with the same app id it was created with, so no WeChat
     * SDK setup happens until launchWxLogin reads it.
     */
    val wxApi by lazy {
        WXAPIFactory.createWXAPI(
            AppContextHolder.getContext(),
            "YOUR_WECHAT_APP_ID",
            true
        ).apply { registerApp("YOUR_WECHAT_APP_ID") }
    }

    /** 登录步骤：0=失败 1=登录成功 2=允许多账号 3=需微信授权 */
    val loginStepFlow : MutableSharedFlow<Int> by lazy {
        // Like every MutableSharedFlow() here, it has no replay and no buffer. emit suspends until
        // each current collector takes the value, and a value emitted with no collector is
        // dropped, so the screen must already be collecting when a request finishes.
        MutableSharedFlow()
    }

    val codeSentFlow : MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }

    private val mutableLoginResult : MutableSharedFlow<CookieBean> by lazy {
        MutableSharedFlow()
    }

    /**
     * Read-only view of mutableLoginResult, which only loginWithToken emits to, and only on
     * success.
     */
    val loginResultFlow : SharedFlow<CookieBean> by lazy {
        mutableLoginResult.asSharedFlow()
    }

    /**
     * Starts at null, so a collector sees null until postUiStyle runs. Because it is a StateFlow,
     * posting a style equal to the current one does not notify collectors again.
     */
    private val mutableUiStyle : MutableStateFlow<LoginUIStyleBean?> by lazy {
        MutableStateFlow<LoginUIStyleBean?>(null)
    }

    /**
     * Typed as a SharedFlow, but it still hands the latest style to each new collector because it
     * wraps the StateFlow.
     */
    val uiStyleFlow : SharedFlow<LoginUIStyleBean?> by lazy {
        mutableUiStyle.asSharedFlow()
    }

    /** 提示消息通道 */
    val messageFlow : MutableSharedFlow<String> by lazy {
        MutableSharedFlow()
    }

    /** 发送短信验证码结果：true=成功，false=失败 */
    val smsSendResultFlow : MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }

    /** 微信登录返回新用户时发出，携带原始 [LoginInfoEntity] */
    val newUserFlow : MutableSharedFlow<LoginInfoEntity> by lazy {
        MutableSharedFlow()
    }

    /** 登录信息（含 authorization），绑定手机号接口需用 */
    var loginInfo: LoginInfoEntity? = null

    var uri: Uri? = null

    /** 已请求过的微信 code，避免重复请求 */
    private var lastWechatCode: String? = null
    /**
     * Holds the request started by wechatLogin, so that a call with a new code can cancel it
     * first.
     */
    private var wechatLoginJob: Job? = null

    fun isLoginEnabled() : Boolean {
        return loginEnabled
    }

    fun setLoginEnabled(loginEnabled : Boolean) {
        this.loginEnabled = loginEnabled
    }

    /** 保存登录信息 */
    private suspend fun saveLoginInfo(loginInfo:LoginInfoEntity) {
        // Stores the session and the union id before emitting step 1, so a collector reacting to
        // step 1 finds them already saved.
        UserSession.saveLoginInfo(loginInfo.toCookieBean())
        UserSession.setUnionId(loginInfo.unionid)
        loginStepFlow.emit(1)
    }

    fun postUiStyle(loginUIStyleBean : LoginUIStyleBean) {
        LogUtils.debug(logTag, "jiguangLoginUIStyleConfig loginUIStyleBean = $loginUIStyleBean")
        // This is the only place that writes mutableUiStyle, and every style decision in this
        // class ends here.
        mutableUiStyle.value = loginUIStyleBean
    }

    fun doRefreshLoginUIStyleConfig() {
        LogUtils.debug(logTag, "doRefreshLoginUIStyleConfig LOGIN_STYLE = 1")
        val setting = UserSession.getAppBasicSetting()
        // Cases are tried in order. For loginMethod -1 the style depends on login state, and for 2
        // or 3 a logged-in user gets the WeChat style. Example: 2 while logged out falls to the
        // inner when, which calls refreshJiguangUiStyle, which posts the JIGUANG style. Any value
        // other than -1 to 4 posts nothing, so the previous style, or null, stays.
        when {
            setting.loginMethod == -1 -> {
                if (!UserSession.isLoggedIn()) {
                    refreshJiguangUiStyle()
                } else {
                    postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
                }
            }
            setting.loginMethod == 2 && UserSession.isLoggedIn() -> postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
            setting.loginMethod == 3 && UserSession.isLoggedIn() -> postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
            else -> when (setting.loginMethod) {
                1 -> postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
                2 -> refreshJiguangUiStyle()
                3 -> postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
                4 -> postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
            }
        }
    }

    fun refreshJiguangUiStyle() {
        val isJiguangLogin = UserSession.getAppBasicSetting().loginMethod == 2
        LogUtils.debug(logTag, "jiguangLoginUIStyleConfig isJiguangLogin = $isJiguangLogin")
        // loginMethod -1 or 2 gives the JIGUANG style, and any other value, such as 1 or 4, gives
        // the WeChat style.
        when {
            (UserSession.getAppBasicSetting().loginMethod == -1) -> {
                postUiStyle(LoginUIStyleBean.JIGUANGStyle.INSTANCE)
                return
            }
            isJiguangLogin == true -> {
                postUiStyle(LoginUIStyleBean.JIGUANGStyle.INSTANCE)
                return
            }
            !isJiguangLogin -> {
                postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
                return
            }
            else -> {
                //未缓存网络获取确认是否极光登录
                showLoading()
                viewModelScope.launch {
                    val isJiguangUI = LoginUtils.getAppBasicSettingApi()
                    if(isJiguangUI) {
                        postUiStyle(LoginUIStyleBean.JIGUANGStyle.INSTANCE)
                    } else {
                        postUiStyle(LoginUIStyleBean.WeChatStyle.INSTANCE)
                    }
                    hideLoading()
                }
                return
            }
        }
    }

    /** 微信授权登录，结果经 [loginStepFlow]/[newUserFlow]/[messageFlow] 发出 */
    fun wechatLogin(code : String) {
        // Only the most recent code is compared, and it is recorded before the request runs. The
        // same code is therefore ignored even when its first request failed, and a fresh
        // authorization is needed to try again.
        if (code == lastWechatCode) {
            LogUtils.info(logTag, "wechatLogin 相同 code 已请求过，忽略重复请求")
            return
        }
        // Cancelling first means only the newest code's request can emit results.
        wechatLoginJob?.cancel()
        lastWechatCode = code

        showLoading("正在登录...")
        wechatLoginJob = viewModelScope.launch {
            try {
                val result = ApiClientHolder.wechatLogin(code)
                val data = result.dataObj
                hideLoading()
                // Success needs both isok and a non-null body. A new user is only passed to
                // newUserFlow and nothing is saved, while an existing user is saved and reported
                // as step 1.
                if (result.isok == true && data != null) {
                    if (data.newUser == true) {
                        newUserFlow.emit(data)
                    } else {
                        saveLoginInfo(data)
                    }
                } else {
                    // A non-blank server message wins. Otherwise the fallback text tells isok with
                    // an empty body apart from a plain failure.
                    val msg = result.msg?.takeIf { it.isNotBlank() } ?:
                        if (result.isok == true) "微信登录失败：用户信息为空，请重新授权"
                        else "微信登录失败，请重新授权后重试"
                    ToastUtils.showShortBottom(msg)
                    messageFlow.emit(msg)
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer code, or by the end of viewModelScope,
                // is not caught by the generic Exception branch below. On the JVM this is the
                // class that coroutines use for cancellation.
                throw e
            } catch (e: InterruptedIOException) {
                // Socket timeouts arrive as SocketTimeoutException, a subclass of
                // InterruptedIOException, so they get the timeout text in both the toast and
                // messageFlow.
                hideLoading()
                ToastUtils.showMessageIfNotNull("微信登录请求超时，请检查网络后重新授权")
                messageFlow.emit("微信登录请求超时，请检查网络后重新授权")
            } catch (e: java.net.SocketException) {
                hideLoading()
                ToastUtils.showMessageIfNotNull("网络连接异常，请检查网络后重新授权")
                messageFlow.emit("网络连接异常，请检查网络后重新授权")
            } catch (e: Exception) {
                hideLoading()
                // Only the exception's class name is logged, not its message.
                LogUtils.info(logTag, "微信登录请求失败：" + e.javaClass.simpleName)
                val msg = "微信登录失败，请稍后重新授权"
                ToastUtils.showMessageIfNotNull(msg)
                messageFlow.emit(msg)
            }
        }
    }

    fun phoneLoginV2(phone : String, code :String) {
        showLoading("登录中...")
        viewModelScope.launch {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["phone"] = phone
            hashMap["code"] = code
            // The package name is sent as appid, the same as in sendSMSCode.
            hashMap["appid"] =AppContextHolder.getContext().packageName
            val result =
                ApiClientHolder.phoneLoginV2(hashMap)
            hideLoading()
            if (result.isok == true) {
                val cookie = result.dataObj
                if (cookie != null) {
                    try {
                        // The cookie is saved before the step is chosen, so steps 2 and 3 also
                        // leave it stored. The token is saved only when authorization is
                        // non-empty.
                        UserSession.saveLoginInfo(cookie)
                        if(!TextUtils.isEmpty(cookie.authorization)) {
                            UserSession.saveToken(cookie.authorization)
                        }
                        when {
                            cookie.allowMultiAccount == true -> {
                                SpUtils.putString("vz_encryid", cookie.encryId)
                                loginStepFlow.emit(2)
                            }
                            cookie.needWechatAuth == true -> {
                                loginStepFlow.emit(3)
                            }
                            else -> loginStepFlow.emit(1)
                        }
                    } catch (e: Exception) {
                        // A failure while saving or emitting ends as step 0, with the exception
                        // text shown in the toast.
                        ToastUtils.showShortBottom("登录失败e：" + e)
                        loginStepFlow.emit(0)
                    }
                } else {
                    ToastUtils.showShortBottom("登录失败" + result.msg)
                    loginStepFlow.emit(0)
                }
            } else {
                // With no server message, no toast is shown, but step 0 is still emitted.
                result.msg?.let {msg ->
                    ToastUtils.showShortBottom(msg)
                }
                loginStepFlow.emit(0)
            }
        }
    }

    /**
     * Unlike sendSMSCode, this sends a fixed app value instead of the package name and reports on
     * codeSentFlow. When msg is null it shows a fallback toast.
     */
    fun sendVerifyCode(phone : String) {
        showLoading("发送验证码中...")
        viewModelScope.launch {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["phone"] = phone
            hashMap["app"] ="vzanlive"
            val result =
                ApiClientHolder.sendVerifyCode(hashMap)
            hideLoading()
            if (result.isok == true) {
                ToastUtils.showShortBottom("验证码发送成功")
                codeSentFlow.emit(true)
            } else {
                ToastUtils.showShortBottom(result.msg?: "验证码发送失败-msg null")
                codeSentFlow.emit(false)
            }
        }
    }

    fun sendSMSCode(phone : String) {
        showLoading("发送验证码中...")
        viewModelScope.launch {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["phone"] = phone
            hashMap["appid"] = AppContextHolder.getContext().packageName
            val result =
                ApiClientHolder.sendSMSCode(hashMap)
            hideLoading()
            if (result.isok == true) {
                ToastUtils.showShortBottom("验证码发送成功")
                smsSendResultFlow.emit(true)
            } else {
                result.msg?.let { msg ->
                    ToastUtils.showShortBottom(msg)
                }
                // A failure without a message shows no toast but still emits false on
                // smsSendResultFlow.
                smsSendResultFlow.emit(false)
            }
        }
    }

    /**
     * Initialised in the constructor even though it is declared after the methods that use it, so
     * isLoginEnabled returns true until setLoginEnabled changes it.
     */
    private var loginEnabled : Boolean = true

    fun loginWithToken(token : String) {
        showLoading()
        viewModelScope.launch {
            val loginResult =  ApiClientHolder.loginWithToken(token)
            var cookieBean = loginResult.dataBean
            // Success is decided by dataBean being non-null, with no isok check. On failure no
            // flow emits. The only signal is the toast, and both this view model's loading and the
            // JiGuangLoginUtils loading view are hidden.
            if(cookieBean == null) {
                ToastUtils.showShortBottom("error：${loginResult?.msg}")
                hideLoading()
                JiGuangLoginUtils.hideLoadingView()
            } else {
                UserSession.saveLoginInfo(cookieBean)
                if(!TextUtils.isEmpty(cookieBean.authorization)) {
                    UserSession.saveToken(cookieBean.authorization)
                }
                hideLoading()
                // The session and token are saved before this emit, so collectors of
                // loginResultFlow see a stored login.
                mutableLoginResult.emit(cookieBean)
            }
        }

    }

    /** 保存用户的邀约码 */
    fun joinJdt(inviteCode: String) {
        showLoading()
        viewModelScope.launch {
            val result = ApiClientHolder.joinJdt(inviteCode)
            hideLoading()
            // Both isok and dataObj.success must be true, and only then is the join marked done in
            // UserSession.
            if (result.isok == true && result.dataObj?.success == true) {
                UserSession.setJoinJdtDone(true)
                joinJdtFlow.emit(true)
            } else {
                // Every failure emits false, and a toast appears only if the server sent a
                // message.
                joinJdtFlow.emit(false)
                result.msg?.let { ToastUtils.showShortBottom(it) }
            }
        }
    }

    /** 邀请码提交结果：true=成功，false=失败 */
    val joinJdtFlow: MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }

    /** 用户是否已录入邀请码 */
    val inviteRelationFlow: MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }

    /** The app's basic settings (login method...), as last fetched by [LoginUtils]. */
    fun observeAppSettings(): StateFlow<AppBasicSettingBean> = LoginUtils.appBasicSettingFlow

    /** Re-reads where a logged-in user goes next; the answer arrives on [inviteRelationFlow]. */
    fun refreshLoginState() = hasInviteRelation()

    fun hasInviteRelation() {
        showLoading()
        viewModelScope.launch {
            val result = ApiClientHolder.checkInviteRelation()
            hideLoading()
            if (result.isok == true) {
                // Emits true only when dataObj is exactly true, and false or null gives false. A
                // failed response emits nothing, so a collector waiting on inviteRelationFlow gets
                // no answer in that case.
                if (result.dataObj == true) {
                    inviteRelationFlow.emit(true)
                } else {
                    inviteRelationFlow.emit(false)
                }
            } else {
                result.msg?.let {
                    ToastUtils.showShortBottom(it)
                }
            }
        }
    }

    fun launchWxLogin() {
        // The code returned by WeChat is not received here and has to be passed to wechatLogin.
        // The ?: run branch handles a null wxApi, because createWXAPI is a Java method whose
        // result Kotlin does not null-check.
        wxApi?.let { api ->
            if (!api.isWXAppInstalled) {
                LogUtils.info(logTag, "wxLogin========未安装微信")
                val msg = "您还未安装微信客户端"
                ToastUtils.showShortBottom(msg)
                // launchWxLogin is not a suspend function, so each message is emitted from a new
                // coroutine.
                viewModelScope.launch { messageFlow.emit(msg) }
                return
            }
            val req = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                // The state value is not checked anywhere in this class.
                state = "app_wx_login"
            }
            LogUtils.info(logTag, "wxLogin========sendReq=======")
            val sent = api.sendReq(req, object : SendReqCallback {
                override fun onSendFinish(success: Boolean) {
                    LogUtils.info(logTag, "wxLogin========onSendFinish: $success")
                    LogUtils.debug("========onSendFinish=======$success")
                }
            })
            // false means sendReq did not send the request. The callback above only logs.
            if (!sent) {
                LogUtils.info(logTag, "wxLogin========sendReq失败")
                val msg = "微信登录sendReq失败"
                ToastUtils.showShortBottom(msg)
                viewModelScope.launch { messageFlow.emit(msg) }
            }
        } ?: run {
            LogUtils.info(logTag, "wxLogin========IWXAPI未初始化成功")
            val msg = "微信IWXAPI未初始化成功"
            ToastUtils.showShortBottom(msg)
            viewModelScope.launch { messageFlow.emit(msg) }
        }
    }

    /** Bearer 前缀只保留一个，避免重复拼接（如 "Bearer Bearer xxx"） */
    private fun toBearerToken(raw: String?): String? {
        // Trims the value, strips one leading "Bearer " in any case, and adds it back. Example: "
        // bearer abc " becomes "Bearer abc", while null, "" or "   " gives null.
        var t = raw?.trim() ?: return null
        if (t.startsWith("Bearer ", ignoreCase = true)) t = t.substring(7).trim()
        return if (t.isEmpty()) null else "Bearer $t"
    }

    /**
     * 用手机号 + 验证码绑定到当前账号（authorization 来自 [loginInfo]），
     * 绑定成功后保存登录信息并通过 [loginStepFlow] 通知
     */
    fun bindAccountPhoneV3(phone: String, code: String) {
        val token = toBearerToken(loginInfo?.authorization)
        // Without a usable authorization from loginInfo, nothing is sent and no step is emitted.
        if (token == null) {
            ToastUtils.showShortBottom("微信登录凭证已失效，请重新登录")
            return
        }
        showLoading("登录中...")
        viewModelScope.launch {
            val r = ApiClientHolder.bindAccountPhone(phone, code, token)
            hideLoading()
            if (r.isok == true && r.dataObj == true) {
                // loginInfo is read again after the request because it is a public var that may
                // change while the call runs. The info held at that moment is what gets saved.
                val info = loginInfo
                if (info == null) {
                    ToastUtils.showShortBottom("微信用户信息已失效，请重新登录")
                    return@launch
                }
                // saveLoginInfo emits step 1, the same success signal an existing WeChat user
                // gets.
                saveLoginInfo(info)
            } else {
                ToastUtils.showShortBottom(
                    r.msg?.takeIf { it.isNotBlank() } ?: "手机号绑定失败"
                )
            }
        }
    }
}
