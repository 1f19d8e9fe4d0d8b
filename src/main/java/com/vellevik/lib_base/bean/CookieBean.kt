package com.vellevik.lib_base.bean

import com.google.gson.annotations.SerializedName

/**
 * The login cookie the VNLive login calls return, and the same data rebuilt from storage by the
 * session. The PascalCase JSON names are the keys the Flutter side reads; the camelCase forms are
 * accepted too. unionid is a var because a caller fills it in when the server leaves it empty.
 */
data class CookieBean @JvmOverloads constructor(
    @SerializedName(value = "Id", alternate = ["id"])
    val id: String? = null,
    @SerializedName(value = "UserId", alternate = ["userId"])
    val userId: String? = null,
    val nickname: String? = null,
    val zbId: String? = null,
    val headimgurl: String? = null,
    val key: String? = null,
    val value: String? = null,
    val domain: String? = null,
    @SerializedName(value = "EncryId", alternate = ["encryId"])
    val encryId: String? = null,
    val openid: String? = null,
    var unionid: String? = null,
    val province: String? = null,
    val country: String? = null,
    val city: String? = null,
    val acc_uid: String? = null,
    val access_token: String? = null,
    @SerializedName(value = "DomainUrl", alternate = ["domainUrl"])
    val domainUrl: String? = null,
    @SerializedName(value = "ServerUrl", alternate = ["serverUrl"])
    val serverUrl: String? = null,
    val phone: String? = null,
    val authorization: String? = null,
    @SerializedName(value = "Roles", alternate = ["roles"])
    val roles: String? = null,
    val uc_id: String? = null,
    val hasAccount: Boolean? = null,
    val allowMultiAccount: Boolean? = null,
    val needWechatAuth: Boolean? = null,
    val needChangeUserInfo: Boolean? = null,
)
