/*
 * Turns one key-value store (SpUtils) into the app's settings and session layer. Typed getters and
 * setters map each setting to a fixed string key with a default. JSON-valued entries (message
 * settings, basic app settings, subscription timestamps and custom cookies) go through Gson and
 * fall back to an empty or default value when the stored text is missing or does not parse.
 * saveLoginInfo writes login data one field per key, and getLoginCookie reads those keys back into
 * a CookieBean only while isLoggedIn holds. Changes are broadcast on three flows; the two shared
 * flows are emitted to from new Main-dispatcher coroutines, so collectors receive values
 * asynchronously.
 */
package app.liveroom.notify

import android.content.Context
import android.text.TextUtils
import app.melrarix.SpUtils
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.AppBasicSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.CustomCookiesBean
import com.vellevik.lib_base.bean.CustomCookiesRequest
import com.vellevik.lib_base.bean.MsgSettingBean
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import app.melrarix.ToastUtils
import app.melrarix.GsonUtils

object VzanSPUtils {
    const val TAG = "VzanSPUtils ==>"

    /** Emits a new random id whenever the login state changes */
    val stringFlow: MutableSharedFlow<String> by lazy {
        // Created with no replay and no buffer, so an id emitted while nothing collects is
        // dropped, and emit waits until every current collector has taken it.
        MutableSharedFlow<String>()
    }

    val customCookiesFlow: MutableStateFlow<List<CustomCookiesBean>> by lazy {
        // Seeded lazily from the stored JSON on first access; after that it changes only when
        // resetSession or addCustomCookies assign a list, so writes to custom_cookies_data that
        // bypass them are not reflected.
        MutableStateFlow(getCustomCookiesList())
    }

    val booleanFlow: MutableSharedFlow<Boolean> by lazy {
        // Same no-replay shared flow as stringFlow; in this object only setWebTbs emits to it.
        MutableSharedFlow<Boolean>()
    }

    @JvmStatic
    fun isDebugWebWithinDay(): Boolean {
        val last = SpUtils.getLong("DEBUG_WEB_LAST_TIME_LONG", 0)
        // Compares elapsed milliseconds with one day (86,400,000). A stored or default 0 makes the
        // gap the whole epoch time and the result false, while a time set three hours ago gives
        // 10,800,000 and true.
        return Date().time.minus(last) <= 24 * 60 * 60 * 1000
    }

    @JvmStatic
    fun setDebugWebLastTime(checked: Boolean) {
        // Storing the current time opens the 24-hour window that isDebugWebWithinDay checks, and
        // storing 0 closes it at once.
        SpUtils.putLong("DEBUG_WEB_LAST_TIME_LONG", if (checked) Date().time else 0L)
    }

    fun getToken(): String? {
        val token = SpUtils.getString("Token", "")
        // Strips the prefix for callers that need the raw token, so "Bearer abc" becomes "abc";
        // replace removes every occurrence of the text, not only the leading one. With nothing
        // stored, the empty string is returned.
        if (!TextUtils.isEmpty(token) && token.startsWith("Bearer ")) {
            return token.replace("Bearer ", "")
        }
        return token
    }

    fun saveToken(token: String?) {
        var newToken = token
        // Null and empty tokens skip the stripping and reach putString unchanged.
        if (!newToken.isNullOrEmpty()) {
            Logger2.log("==========新的java接口调用时需要传token=======")
            if (newToken.startsWith("Bearer ")) {
                newToken = newToken.replace("Bearer ", "")
            }
        }
        SpUtils.putString("Token", newToken)
    }

    fun resetSession(context: Context?) {
        // Clearing the whole store also wipes the login fields, token, flags and cookies, so the
        // cookie flow is reloaded next; with its key gone, getCustomCookiesList parses the default
        // "[]" and publishes an empty list.
        SpUtils.clear()
        customCookiesFlow.value = getCustomCookiesList()
        // Collectors of stringFlow see the reset as a new random id, the same signal that
        // saveLoginInfo and setUnionId send.
        CoroutineScope(Dispatchers.Main).launch {
            stringFlow.emit(UUID.randomUUID().toString())
        }
    }

    fun getId(): String = SpUtils.getString("vz_id", "")
    fun getNickname(): String = SpUtils.getString("vz_nickname", "")
    fun getUnionId(): String = SpUtils.getString("vz_unionid", "")
    fun getPhone(): String? = SpUtils.getString("vz_phone", "")
    /**
     * This host is returned until setDomainUrl stores another one.
     */
    fun getDomainUrl(): String = SpUtils.getString("domainUrl", "https://wx.livehost.example")
    fun setDomainUrl(value: String?) {
        SpUtils.putString("domainUrl", value)
    }

    fun getEncryId(): String = SpUtils.getString("vz_encryid", "")

    fun setAgentEncryId(value: String?) {
        SpUtils.putString("agent_encryid", value)
    }

    fun getAgentEncryId(): String? {
        return SpUtils.getString("agent_encryid", "")
    }

    fun getKey2(): String = SpUtils.getString("vz_key", "")

    @Suppress("KotlinConstantConditions")
    fun isAuditVersion(): Boolean {
        // The default literal contains "Prod", so with nothing stored this reports audit mode
        // until setAuditVersion writes a value.
        return SpUtils.getBoolean("isAuditVersion", "sampleshopProd".contains("Prod"))
    }

    fun isLoggedIn(): Boolean {
        // Either the explicit flag or a non-empty vz_uid counts as logged in; saveLoginInfo sets
        // only the flag, and no method in this object writes vz_uid.
        return SpUtils.getBoolean("is_login", false) || !TextUtils.isEmpty(SpUtils.getString("vz_uid", ""))
    }

    /**
     * Writes the flag that isLoggedIn reads. Logout clears the store and then writes back the
     * state it read before clearing.
     */
    fun setLoggedIn(isLoggedIn: Boolean) {
        SpUtils.putBoolean("is_login", isLoggedIn)
    }

    /**
     * Every write is committed to disk when it is made, so nothing is left to write here; callers
     * call it after a batch of writes.
     */
    fun persist() {
    }

    /** Update checks run outside audit mode, where the settings page also offers them. */
    fun isAutoCheckUpdate(): Boolean = !isAuditVersion()

    /** The top navigation (live-room switch) is shown outside audit mode. */
    fun isTopNavVisible(): Boolean = !isAuditVersion()

    /** A WeChat account is bound once WeChat login has stored its unionid. */
    fun hasBindWx(): Boolean = getUnionId().isNotEmpty()

    fun setJoinJdtDone(done: Boolean) {
        SpUtils.putBoolean("join_jdt_done", done)
    }

    /** Set when the server rejected a pasted share password. */
    fun setCheckPasswordResp(failed: Boolean) {
        SpUtils.putBoolean("check_password_resp", failed)
    }

    /** Whether event logs are uploaded; on unless turned off. */
    fun isLogUploadEnabled(): Boolean = SpUtils.getBoolean("log_upload_enabled", true)

    /** Whether a recognised topic link opens in a dialog; on unless turned off. */
    fun isTopicDialogEnabled(): Boolean = SpUtils.getBoolean("topic_dialog_enabled", true)

    /** The message (push) switch on the settings page; on unless the user turned it off. */
    var messageSwitchOn: Boolean
        get() = SpUtils.getBoolean("message_switch_on", true)
        set(value) {
            SpUtils.putBoolean("message_switch_on", value)
        }

    fun isNativeHome(): Boolean {
        return SpUtils.getBoolean("IsNativeHome", false)
    }

    fun isNativeMine(): Boolean {
        return SpUtils.getBoolean("IsNativeMine", false)
    }

    fun isWebTbs(): Boolean {
        return SpUtils.getBoolean("WEB_TBS", false)
    }

    /** True once the user has agreed to the protocol (see acceptProtocol); false on first start. */
    fun isShowProtocol(): Boolean {
        return SpUtils.getBoolean("show_protocol", false)
    }

    fun isUseNativePlayer(): Boolean {
        return SpUtils.getBoolean("KEY_USE_NATIVE_PLAYER", false)
    }

    fun isWebViewLocalCache(): Boolean {
        return SpUtils.getBoolean("KEY_WEBVIEW_USE_LOCAL_CACHE", false)
    }

    fun setWebTbs(checked: Boolean) {
        // The switch is stored before the broadcast, so a collector that reads isWebTbs already
        // sees the new value.
        SpUtils.putBoolean("WEB_TBS", checked)
        CoroutineScope(Dispatchers.Main).launch {
            booleanFlow.emit(checked)
        }
    }

    fun saveMap(key: String, map: Map<String, Long>?) {
        // A null map removes the key, so later reads through getLiveSubscriptionMap fall back to
        // their default. A serialization failure is only logged and leaves the previous JSON in
        // place.
        if (map == null) {
            SpUtils.remove(key)
        } else {
            try {
                val json = GsonUtils.toJson(map)
                SpUtils.putString(key, json)
            } catch (e: Exception) {
                Logger2.log("保存Map数据失败: ${e.message}")
            }
        }
    }

    fun saveLoginInfo(bean: CookieBean) {
        // Each CookieBean field goes to its own key, and getLoginCookie reads the same keys back,
        // so a field added here needs a matching read there.
        SpUtils.putString("vz_key", bean.key)
        SpUtils.putString("vz_domain", bean.domain)
        SpUtils.putString("vz_id", bean.id)
        SpUtils.putString("vz_encryid", bean.encryId)
        SpUtils.putString("vz_nickname", bean.nickname)
        SpUtils.putString("vz_headimgurl", bean.headimgurl)
        SpUtils.putString("vz_openid", bean.openid)
        SpUtils.putString("vz_unionid", bean.unionid)
        SpUtils.putString("acc_uid", bean.acc_uid)
        SpUtils.putString("vz_province", bean.province)
        SpUtils.putString("vz_country", bean.country)
        SpUtils.putString("vz_city", bean.city)
        SpUtils.putString("vz_share_host", bean.domainUrl)
        SpUtils.putString("vz_backstate_host", bean.serverUrl)
        SpUtils.putString("vz_phone", bean.phone)
        SpUtils.putBoolean("Has_Account", bean.hasAccount)
        SpUtils.putString("Roles", bean.roles)
        // Once this flag is set, isLoggedIn and therefore getLoginCookie succeed.
        SpUtils.putBoolean("is_login", true)
        // The token goes through saveToken, so it is stored without the Bearer prefix.
        saveToken(bean.authorization)
        CoroutineScope(Dispatchers.Main).launch {
            stringFlow.emit(UUID.randomUUID().toString())
        }
    }

    fun setAuditVersion(isAuditVersion: Boolean) {
        SpUtils.putBoolean("isAuditVersion", isAuditVersion)
        // Runs after the write, so anything it reads through isAuditVersion already sees the new
        // value.
        LiveRoomNotificationUtils.refreshDecorationFlag()
    }

    fun setH5Token(token: String) {
        SpUtils.putString("key_h5_token", token)
    }

    fun setH5TopicLive(topicLive: String?) {
        SpUtils.putString("h5_topic_live", topicLive)
    }

    fun setH5ZbId(zbId: String?) {
        SpUtils.putString("key_h5_zbid", zbId)
    }

    fun setTopicLoginPath(path: String?) {
        SpUtils.putString("TopicLoginPath", path)
    }

    fun setTopicLoginPathZbid(path: String?) {
        SpUtils.putString("TopicLoginPathZBID", path)
    }

    fun addCustomCookies(json: String?) {
        // Applies an add or delete request, given as JSON, to the stored cookie list, then saves
        // the list and publishes it on customCookiesFlow. Empty input, unparsable JSON or an empty
        // cookie list return without any change, and later failures show a toast.
        Logger2.debug(TAG, "addCustomCookies json = $json")
        if (json.isNullOrEmpty()) {
            return
        }

        try {
            val requestBean: CustomCookiesRequest? = try {
                GsonUtils.gson.fromJson<CustomCookiesRequest>(json, object : TypeToken<CustomCookiesRequest>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (requestBean == null || requestBean.customCookies.isEmpty()) {
                Logger2.debug(TAG, "customCookies不能为空")
                return
            }
            // Matched case-insensitively, so "ADD" and "Add" both work; any other type shows a
            // toast and changes nothing.
            val type = requestBean.type.lowercase()
            if (type != "add" && type != "delete") {
                ToastUtils.showMessageIfNotNull("type类型错误，只能是add或delete")
                return
            }

            // The method edits a copy of the stored list, so a failure before saving leaves both
            // the store and the flow untouched.
            val currentList = getCustomCookiesList().toMutableList()
            if (type == "add") {
                requestBean.customCookies.forEach { newCookie ->
                    if (newCookie.key.isNotEmpty()) {
                        // 查找是否已存在相同key的cookie
                        val existIndex = currentList.indexOfFirst {
                            it.key == newCookie.key
                        }

                        // This is an upsert by key: stored [a=1] with a request to add [a=2, b=3]
                        // gives [a=2, b=3]. A key repeated within one request ends with its last
                        // value, and cookies with empty keys are skipped.
                        if (existIndex >= 0) {
                            // 存在则更新
                            currentList[existIndex] = newCookie
                            Logger2.debug(TAG, "更新cookie key = ${newCookie.key}, value = ${newCookie.value}")
                        } else {
                            // 不存在则添加
                            currentList.add(newCookie)
                            Logger2.debug(TAG, "添加cookie key = ${newCookie.key}, value = ${newCookie.value}")
                        }
                    }
                }
            } else if (type == "delete") {
                requestBean.customCookies.forEach { deleteCookie ->
                    if (deleteCookie.key.isNotEmpty()) {
                        // removeIf drops every entry with this key, not just the first, and
                        // deleting a key that is absent changes nothing.
                        val removed = currentList.removeIf { it.key == deleteCookie.key }
                        if (removed) Logger2.debug(TAG, "删除cookie key = ${deleteCookie.key}")
                    }
                }
            }

            // The list is saved before the flow is updated, so a collector that calls
            // getCustomCookiesList gets the same data.
            val newJson = GsonUtils.toJson(currentList)
            SpUtils.putString("custom_cookies_data", newJson)
            // 通知变化
            customCookiesFlow.value = currentList
            Logger2.debug(TAG, "addCustomCookies 成功，当前数据: $currentList")
        } catch (e: Exception) {
            Logger2.info(TAG, "addCustomCookies 失败 e = ${e.message}")
            ToastUtils.showMessageIfNotNull("Cookie操作失败: ${e.message}")
        }
    }

    fun getCustomCookiesJson(): String {
        // The "[]" default makes an empty store parse as an empty list.
        return SpUtils.getString("custom_cookies_data", "[]")
    }

    fun setHasInviteRelation(isHasInviteRelation: Boolean) {
        SpUtils.putBoolean("hasInviteRelation", isHasInviteRelation)
    }

    fun getH5LoginPath(): String = SpUtils.getString("H5LoginPath", "")

    fun getH5ZbId(): String = SpUtils.getString("key_h5_zbid", "")

    fun getTopicLoginPath(): String? = SpUtils.getString("TopicLoginPath", "")

    fun getTopicLoginPathZbid(): String = SpUtils.getString("TopicLoginPathZBID", "")

    fun getLoginCookie(): CookieBean? {
        // Returns null when logged out; otherwise each missing key comes back as an empty string
        // or false, never null.
        if (!isLoggedIn()) return null
        val id = getId()
        val key = getKey2()
        val nickname = getNickname()
        val headimgurl = SpUtils.getString("vz_headimgurl", "")
        val domain = SpUtils.getString("vz_domain", "")
        val encryId = getEncryId()
        val openid = SpUtils.getString("vz_openid", "")
        val unionid = getUnionId()
        val province = SpUtils.getString("vz_province", "")
        val country = SpUtils.getString("vz_country", "")
        val city = SpUtils.getString("vz_city", "")
        val accUid = SpUtils.getString("acc_uid", "")
        val shareHost = SpUtils.getString("vz_share_host", "")
        val backstateHost = SpUtils.getString("vz_backstate_host", "")
        val phone = SpUtils.getString("vz_phone", "")
        val token = getToken()
        val roles = SpUtils.getString("Roles", "")
        val hasAccount = SpUtils.getBoolean("Has_Account", false)
        // zbId is not part of the saved login data; it is fetched from LiveRoomNotificationUtils
        // each time this is called.
        val firstZbid = LiveRoomNotificationUtils.loadFirstZbid()
        return CookieBean(id, nickname = nickname, zbId = firstZbid, headimgurl = headimgurl, key = key, domain = domain, encryId = encryId, openid = openid, unionid = unionid, province = province, country = country, city = city, acc_uid = accUid, domainUrl = shareHost, phone = phone, authorization = token, roles = roles, hasAccount = hasAccount, serverUrl = backstateHost)
    }

    fun setH5LoginPath(path: String?, zbid: String?) {
        // Both values are read back separately, through getH5LoginPath and getH5PathZbId.
        SpUtils.putString("H5LoginPath", path)
        SpUtils.putString("H5_PATH_ZBID", zbid)
    }

    fun getH5Token(): String = SpUtils.getString("key_h5_token", "")

    fun hasInviteRelation(): Boolean = SpUtils.getBoolean("hasInviteRelation", false)

    fun setH5FullScreen(full: Boolean) {
        SpUtils.putBoolean("vz_is_h5_full_screen", full)
    }

    fun isH5FullScreen(): Boolean = SpUtils.getBoolean("vz_is_h5_full_screen", false)

    fun setLiveSubscriptionTime(zbId: String, timeStamp: Long) {
        // Loads the whole map, updates one room and saves everything back, so other rooms keep
        // their entries: {r1=100} plus (r2, 200) stores {r1=100, r2=200}.
        val timeMap = getLiveSubscriptionMap("LIVE_SUBSCRIPTION_TIME", mutableMapOf())
        timeMap[zbId] = timeStamp
        saveMap("LIVE_SUBSCRIPTION_TIME", timeMap)
    }

    fun getLiveSubscriptionTime(zbId: String): Long {
        // Rooms that were never set return 0.
        return getLiveSubscriptionMap("LIVE_SUBSCRIPTION_TIME")[zbId] ?: 0L
    }

    fun setUnionId(unionid: String?) {
        // A new unionid changes what hasBindWx reports, so stringFlow is signalled in the same way
        // as after a login.
        SpUtils.putString("vz_unionid", unionid)
        CoroutineScope(Dispatchers.Main).launch {
            stringFlow.emit(UUID.randomUUID().toString())
        }
    }

    fun getH5PathZbId(): String = SpUtils.getString("H5_PATH_ZBID", "")

    /** Records the user's consent to the protocol; isShowProtocol reads it back. */
    fun acceptProtocol() {
        SpUtils.putBoolean("show_protocol", true)
    }

    fun getH5TopicLive(): String? = SpUtils.getString("h5_topic_live", "")

    /**
     * Defaults to the grid layout until setManageHomeGridLayout stores false.
     */
    fun isManageHomeGridLayout(): Boolean = SpUtils.getBoolean("ManageHomeIsGridLayout", true)

    fun setManageHomeGridLayout(isGrid: Boolean) {
        SpUtils.putBoolean("ManageHomeIsGridLayout", isGrid)
    }

    fun setUseNativePlayer(isUseNativePlayer: Boolean) {
        SpUtils.putBoolean("KEY_USE_NATIVE_PLAYER", isUseNativePlayer)
    }

    fun getMsgSetting(): MsgSettingBean? {
        // Never yields null in practice: empty JSON, JSON that parses to null and broken JSON all
        // give a default MsgSettingBean.
        return try {
            val json = SpUtils.getString("MsgSetting", "")
            if (TextUtils.isEmpty(json)) {
                MsgSettingBean()
            } else {
                try {
                    GsonUtils.gson.fromJson<MsgSettingBean>(json, object : TypeToken<MsgSettingBean>() {}.type)
                        ?: MsgSettingBean()
                } catch (e: Exception) {
                    e.printStackTrace()
                    MsgSettingBean()
                }
            }
        } catch (e: Exception) {
            MsgSettingBean()
        }
    }

    fun saveMsgSetting(msgSetting: MsgSettingBean?) {
        // Failures are swallowed, and the previously stored settings stay in place.
        try {
            val json = GsonUtils.toJson(msgSetting)
            SpUtils.putString("MsgSetting", json)
        } catch (e: Exception) {
        }
    }

    fun getAppBasicSetting(): AppBasicSettingBean {
        val json = SpUtils.getString("KEY_APP_BASIC_SETTING", "")
        // Empty JSON and parse failures both give a default bean, so callers never handle null.
        if (json.isEmpty()) {
            return AppBasicSettingBean()
        }
        val bean: AppBasicSettingBean? = try {
            GsonUtils.gson.fromJson<AppBasicSettingBean>(json, object : TypeToken<AppBasicSettingBean>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return bean ?: AppBasicSettingBean()
    }

    fun setWebViewLocalCache(isUseLocalCache: Boolean) {
        SpUtils.putBoolean("KEY_WEBVIEW_USE_LOCAL_CACHE", isUseLocalCache)
    }

    fun getLiveSubscriptionMap(key: String, defaultValue: MutableMap<String, Long> = mutableMapOf()): MutableMap<String, Long> {
        return try {
            val json = SpUtils.getString(key, "")
            if (TextUtils.isEmpty(json)) {
                defaultValue
            } else {
                try {
                    // Gson builds the map from a Map<String, Long> token. A JSON null or a parse
                    // error returns defaultValue itself, the caller's own map instance, so
                    // setLiveSubscriptionTime can write into it and save it.
                    GsonUtils.gson.fromJson<MutableMap<String, Long>>(json, object : TypeToken<Map<String, Long>>() {}.type) ?: defaultValue
                } catch (e: Exception) {
                    e.printStackTrace()
                    defaultValue
                }
            }
        } catch (e: Exception) {
            Logger2.log("获取Map数据失败: ${e.message}")
            defaultValue
        }
    }

    fun setNativeHome(isNativeHome: Boolean) {
        SpUtils.putBoolean("IsNativeHome", isNativeHome)
    }

    fun setNativeMine(isNativeMine: Boolean) {
        SpUtils.putBoolean("IsNativeMine", isNativeMine)
    }

    fun setAppBasicSetting(bean: AppBasicSettingBean?) {
        // A serialization exception here is not caught and reaches the caller.
        SpUtils.putString("KEY_APP_BASIC_SETTING", GsonUtils.toJson(bean))
    }

    /** 获取Cookies列表 */
    fun getCustomCookiesList(): List<CustomCookiesBean> {
        val json = getCustomCookiesJson()
        Logger2.info(TAG, "getCustomCookiesList = $json")
        return try {
            // A stored JSON null and a parse error both become an empty list, so this method
            // returns a list in every case and customCookiesFlow can be seeded from it.
            val list: ArrayList<CustomCookiesBean>? = try {
                GsonUtils.gson.fromJson<ArrayList<CustomCookiesBean>?>(json, object : TypeToken<ArrayList<CustomCookiesBean>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            list ?: ArrayList()
        } catch (e: Exception) {
            Logger2.info(TAG, "解析CustomCookiesList失败: ${e.message}")
            ArrayList<CustomCookiesBean>()
        }
    }
}
