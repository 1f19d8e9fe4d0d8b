package com.norvovia.bean

import com.vellevik.lib_base.bean.CookieBean
import java.io.Serializable

/**
 * The result of a WeChat login. newUser true means the account still has to bind a phone; the
 * other fields are the user's login cookie. Serializable so it can travel to the bind screen.
 */
data class LoginInfoEntity @JvmOverloads constructor(
    val newUser: Boolean? = null,
    val id: String? = null,
    val nickname: String? = null,
    val headimgurl: String? = null,
    val key: String? = null,
    val domain: String? = null,
    val encryId: String? = null,
    val openid: String? = null,
    val unionid: String? = null,
    val phone: String? = null,
    val authorization: String? = null,
) : Serializable {
    /** The login cookie the session stores for this user. */
    fun toCookieBean(): CookieBean = CookieBean(
        id = id,
        nickname = nickname,
        headimgurl = headimgurl,
        key = key,
        domain = domain,
        encryId = encryId,
        openid = openid,
        unionid = unionid,
        phone = phone,
        authorization = authorization,
    )
}
