/*
 * Gets a WX token from TopicRepository using the encrypted user id held in SpUtils, saves it
 * through VzanSPUtils, and repeats the request until a non-empty token arrives. The suspend entry
 * point runs that retry loop on an IO coroutine inside a 30-second limit. A Java-facing variant
 * delivers the same result through a listener.
 */
package com.norvovia.utils

import app.melrarix.SpUtils
import app.liveroom.notify.VzanSPUtils
import coroutine.DelayUtils
import coroutines.TimeoutUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.net.request.TopicRepository
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object WXTokenHelper {

    private const val TAG = "WXTokenHelper"

    private suspend fun updateToken(): String? {
        val dataMap = HashMap<String, String>()
        dataMap["encryptUserId"] = SpUtils.getString("vz_encryid", "")
        val response = TopicRepository.requestWxToken(dataMap)
        // A failed response returns null, so the retry loop asks again; a successful response with
        // no dataObj or token also returns null, after passing that null to saveToken.
        if (!response.isSuccess) {
            return null
        }
        VzanSPUtils.saveToken(response.dataObj?.token)
        return response.dataObj?.token
    }

    /**
     * 自动更新token
     */
    suspend fun autoUpdateToken(): String = suspendCoroutine {
        // The work runs in a new IO scope that is never stored, so cancelling the suspended caller
        // does not stop it; the caller resumes only when resume is called.
        val requestScope = CoroutineScope(Dispatchers.IO)
        requestScope.launch {
            // 每3秒重试一次，直到拿到token，整体最多30秒
            val result = TimeoutUtils.runWithTimeout(30 * 1000L) {
                var token: String? = updateToken()
                // isNullOrEmpty treats an empty token like a failure, so requests repeat every
                // 3000 ms; for example, success on the third attempt arrives after about 6 seconds
                // plus request time.
                while (token.isNullOrEmpty()) {
                    DelayUtils.delay(3000)
                    token = updateToken()
                }
                return@runWithTimeout token
            }
            // A null result is turned into an empty string, so callers must test for empty rather
            // than null.
            it.resume(result ?: "")
        }
    }

    /**
     * 自动更新token,java调用
     */
    fun autoUpdateToken2Java(listener: WXTokenUpdateListener<String>?) {
        val requestScope = CoroutineScope(Dispatchers.IO)
        requestScope.launch {
            // A null listener still runs the whole retry cycle, and onUpdate is called on an IO
            // dispatcher thread, not on the caller's thread.
            listener?.onUpdate(autoUpdateToken())
        }
    }


}
