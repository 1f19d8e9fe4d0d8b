/*
 * Keeps live-room settings in SpUtils as JSON and mirrors them into flows for observers. Save
 * methods write storage first, then emit the new value from a fresh IO coroutine. Parsing load
 * methods fall back to a default when parsing or the cast fails. A per-account item list lives
 * under "live_" plus the account id, newest first. Choosing a zbid persists it and updates
 * selectionState and zbidFlow under the object's lock.
 */
package app.melrarix

import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.LiveRoomSelection
import com.vellevik.lib_base.bean.ShopSwitchBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.liveroom.notify.Logger2 as LogUtils

/**
 * 直播通知工具类
 */
object LiveRoomNotificationUtils {

    const val TAG = "LiveRoomNotificationUtils ==>"

    /**
     * Starts at 0 and only grows through incrementRefreshCounter, so collectors can treat each new
     * value as a refresh request.
     */
    val refreshCounter by lazy { MutableStateFlow(0L) }
    /**
     * Reads storage on first access, so it starts as ShopSwitchBean(true) when nothing valid is
     * saved.
     */
    val shopSwitchState by lazy { MutableStateFlow(loadShopSwitch()) }

    /**
     * Has no replay, so a flag emitted while nothing is collecting is lost. This applies to all
     * three flag flows.
     */
    val liveFlagFlow by lazy { MutableSharedFlow<Boolean>() }

    val playFlagFlow by lazy { MutableSharedFlow<Boolean>() }

    val stateFlagFlow by lazy { MutableSharedFlow<Boolean>() }

    // 流：底部导航栏配置
    val bottomNaviState by lazy { MutableStateFlow(loadBottomNaviSetting()) }

    // 流：当前选择的 ZBID
    val zbidFlow by lazy { MutableStateFlow(loadFirstZbid()) }

    /**
     * Private, so selection changes only happen through selectZbid and clearSelection. Observers
     * use selectionFlow.
     */
    private val selectionState by lazy { MutableStateFlow(LiveRoomSelection(loadFirstZbid())) }

    val selectionFlow: StateFlow<LiveRoomSelection> by lazy { selectionState.asStateFlow() }

    fun incrementRefreshCounter() {
        refreshCounter.value += 1
    }

    fun sendLiveFlag() {
        // Runs on IO so the caller never suspends. Each call starts its own scope, so emissions
        // from separate calls are not ordered.
        CoroutineScope(Dispatchers.IO).launch {
            liveFlagFlow.emit(AccountUtils.getLiveFlag())
        }
    }

    fun sendStateFlag() {
        CoroutineScope(Dispatchers.IO).launch {
            stateFlagFlow.emit(AccountUtils.getStateFlag())
        }
    }

    fun sendPlayFlag() {
        CoroutineScope(Dispatchers.IO).launch {
            playFlagFlow.emit(AccountUtils.getPlayFlag())
        }
    }

    fun saveBottomNaviSetting(bean: BottomNaviGaSettingBean?) {
        // Storage is written before the emit, so a load right after this call already sees the new
        // bean.
        SpUtils.putString("BottomNaviGaSetting", with(GsonUtils) { bean.toJson2() })
        CoroutineScope(Dispatchers.IO).launch {
            bottomNaviState.emit(bean)
        }
    }

    fun loadBottomNaviSetting(): BottomNaviGaSettingBean? {
        val json = SpUtils.getString("BottomNaviGaSetting", "")
        val bean = try {
            // A null parse result fails the cast to the non-null type. It lands in the catch and
            // then gets the default bean.
            GsonUtils.gson.fromJson(json, object : TypeToken<BottomNaviGaSettingBean?>() {}.type) as BottomNaviGaSettingBean
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: BottomNaviGaSettingBean()

        return bean
    }

    fun addLiveItem(data: ShopSwitchBean) {
        // Without an account id there is no key to store under, so the item is dropped.
        if (AccountUtils.getAccountId().isNotEmpty()) {
            var json = SpUtils.getString("live_" + AccountUtils.getAccountId(), "")
            val oldData = try {
                GsonUtils.gson.fromJson(json, object : TypeToken<ArrayList<LiveItemBean?>?>() {}.type) as ArrayList<LiveItemBean>
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList<LiveItemBean>()
            }

            try {
                ////重复数据只保留最新的(列表Item有更新)
                val removeList = ArrayList<LiveItemBean>()
                // Every entry with the same id is removed, not just the first. For example, [A, B,
                // A] plus a new A becomes [A(new), B].
                for (bean in oldData) {
                    if (bean.id == data.id) {
                        removeList.add(bean)
                    }
                }
                oldData.removeAll(removeList)


                // Inserting at index 0 keeps the list ordered newest first.
                oldData.add(
                    0, LiveItemBean(
                        id = data.id,
                        logoImg = data.logoImg,
                        name = data.name
                    )
                )
            } catch (e: Exception) {

            }

            // Runs even if the update threw, saving the list as it stood at that point.
            json = with(GsonUtils) { oldData.toJson2() }
            SpUtils.putString("live_" + AccountUtils.getAccountId(), json)
        }
    }

    fun loadShopSwitch(): ShopSwitchBean? {
        val json = SpUtils.getString("ShopSwitch", "")
        val bean = try {
            GsonUtils.gson.fromJson(json, object : TypeToken<ShopSwitchBean?>() {}.type) as ShopSwitchBean
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: ShopSwitchBean(true)

        return bean
    }

    fun saveShopSwitch(bean: ShopSwitchBean?) {
        SpUtils.putString("ShopSwitch", with(GsonUtils) { bean.toJson2() })
        CoroutineScope(Dispatchers.IO).launch {
            shopSwitchState.emit(bean)
        }
    }

    fun loadLiveItems(): List<LiveItemBean> {
        LogUtils.log("====VzanSPUtils.getVZid()==" + AccountUtils.getAccountId())
        val json = SpUtils.getString("live_" + AccountUtils.getAccountId(), "")
        val oldData = try {
            GsonUtils.gson.fromJson(json, object : TypeToken<ArrayList<LiveItemBean?>?>() {}.type) as ArrayList<LiveItemBean>
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList<LiveItemBean>()
        }
        return oldData
    }

    fun loadFirstZbid(): String? {
        // Returns "0" when no zbid has ever been saved.
        val json = SpUtils.getString("KEY_FIRST_ZBID", "0")
        LogUtils.logTag(TAG,"zbid:$json")
        return json
    }

    @Synchronized
    fun selectZbid(zbid: String?) {
        LogUtils.logTag(TAG,"zbid:$zbid")
        val selection = selectionState.value
        // A null zbid is stored as an empty string, so loadFirstZbid later returns "" rather than
        // null.
        SpUtils.putString("KEY_FIRST_ZBID", zbid ?: "")
        // selectionFlow and zbidFlow are both updated at once, in call order.
        selectionState.value = selection.select(zbid)
        zbidFlow.value = zbid
    }

    fun setZbidDecoration(zbid: String?, sc: Boolean) {
        // The zbid is appended to the key as text, so a null zbid uses a key ending in "null".
        SpUtils.putBoolean("KEY_ZBID_DECORATION$zbid", sc)
    }

    fun isZbidDecorated(zbid: String?): Boolean {
        return SpUtils.getBoolean("KEY_ZBID_DECORATION$zbid", false)
    }

    @Synchronized
    fun clearSelection() {
        selectionState.value = selectionState.value.select(null)
        zbidFlow.value = null
        // Only the in-memory flows are cleared. Stored values remain, so the next load method call
        // returns them again.
        shopSwitchState.value = null
        bottomNaviState.value = null
    }
}
