package app.base

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.vellevik.lib_base.bean.MessageEvent

/** The event-bus events that WeChat's answers are posted as, in the form their readers wait for. */
object WXRespEvent {

    /**
     * A login answer becomes 655365: data 0 with the auth code in content, or -1 when the login
     * failed or was cancelled. Every other answer becomes 655361 carrying the answer itself.
     */
    fun from(resp: BaseResp): MessageEvent<*> = when (resp) {
        is SendAuth.Resp ->
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrBlank()) MessageEvent(655365, 0, resp.code)
            else MessageEvent(655365, -1)
        else -> MessageEvent(655361, resp)
    }
}
