/*
 * Persists a room id, two JSON-encoded setting beans, a per-room Boolean and a per-account list of
 * recent live items in SpUtils, and republishes most of them through flows. The three state flows
 * are created lazily and seeded from storage the first time they are read. After that, storage
 * changes reach a flow only through its save method, clearSelection or emitCachedStates. The
 * Boolean shared flows are fed by refresh methods that read VzanSPUtils inside a new IO coroutine.
 * The live-item list is read, deduplicated and rewritten in full on each add.
 */
package app.liveroom.notify

import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.melrarix.SpUtils
import app.melrarix.GsonUtils

/**
 * Keeps settings in SpUtils and mirrors them in flows; each save writes storage first, then updates
 * its flow.
 */
object LiveRoomNotificationUtils {

    private const val KEY_FIRST_ZBID = "KEY_FIRST_ZBID"
    /**
     * Prefix only: the room id is appended to it, giving one Boolean entry per room.
     */
    private const val KEY_ZBID_DECORATION = "KEY_ZBID_DECORATION"
    private const val KEY_SHOP_SWITCH = "ShopSwitch"
    private const val KEY_BOTTOM_NACT_GA_SETTING = "BottomNaviGaSetting"
    /**
     * Prefix joined with VzanSPUtils.getId(), so each id keeps its own list.
     */
    private const val KEY_LIVE_ITEMS = "live_"
    const val LOG_TAG = "LiveRoomNotificationUtils ==>"
    /**
     * The first read of this property runs loadShopSwitch; later reads reuse the same flow.
     */
    val shopSwitchState by lazy {
        MutableStateFlow<ShopSwitchBean?>(loadShopSwitch())
    }
    val bottomNaviState by lazy {
        MutableStateFlow<BottomNaviGaSettingBean?>(loadBottomNaviSetting())
    }
    val zbidState by lazy {
        MutableStateFlow<String?>(loadFirstZbid())
    }

    /**
     * Held in memory only: it starts at 0 in each process and is never written to SpUtils.
     */
    val liveCountState by lazy {
        MutableStateFlow(0L)
    }

    /**
     * With no replay or buffer, emit suspends until every current collector takes the value, and a
     * value emitted with no collector is lost, so collectors must subscribe before the refresh
     * call.
     */
    val decorationFlow by lazy {
        MutableSharedFlow<Boolean>()
    }

    val primaryFlagFlow by lazy {
        MutableSharedFlow<Boolean>()
    }

    val secondaryFlagFlow by lazy {
        MutableSharedFlow<Boolean>()
    }

    /**
     * Carries the message switch after it is changed; no replay or buffer, like the flags above.
     */
    val playFlagFlow by lazy {
        MutableSharedFlow<Boolean>()
    }


    /**
     * A null id is stored as the empty string but published as null, so after saving null the flow
     * holds null while loadFirstZbid later returns "".
     */
    fun saveFirstZbid(zbid: String?) {
        Logger2.d(LOG_TAG, "zbid:$zbid")
        SpUtils.putString(KEY_FIRST_ZBID, zbid ?: "")
        zbidState.value = zbid
    }

    fun loadFirstZbid(): String? {
        // The "0" default applies only when the key is absent; a saved empty string comes back as
        // "".
        val zbid = SpUtils.getString(KEY_FIRST_ZBID, "0")
        Logger2.d(LOG_TAG, "zbid:$zbid")
        return zbid
    }

    /**
     * Same as [saveFirstZbid]: the room id is stored and then emitted on [zbidState].
     */
    fun selectZbid(zbid: String?) {
        saveFirstZbid(zbid)
    }

    /**
     * Same as [saveFirstZbid].
     */
    fun setCurrentZbId(zbId: String?) {
        saveFirstZbid(zbId)
    }

    /**
     * Same as [loadFirstZbid]: "0" when nothing was ever saved.
     */
    fun getCurrentZbId(): String? = loadFirstZbid()

    /**
     * [zbidState] read-only: starts with the stored room id and gets every id saved after it.
     */
    fun zbIdFlow(): StateFlow<String?> = zbidState

    /**
     * Empties the room, shop switch and navigation states at once. Nothing is written to SpUtils,
     * so a process restart reloads the stored values.
     */
    fun clearSelection() {
        zbidState.value = null
        shopSwitchState.value = null
        bottomNaviState.value = null
    }

    /**
     * A null zbid becomes the text "null" in the key through string concatenation, so all null ids
     * share one entry; rooms never saved read as false.
     */
    fun isZbidDecorated(zbid: String?): Boolean {
        return SpUtils.getBoolean(KEY_ZBID_DECORATION + zbid, false)
    }


    fun saveZbidDecoration(zbid: String?, isDecorated: Boolean) {
        SpUtils.putBoolean(KEY_ZBID_DECORATION + zbid, isDecorated)
    }



    /**
     * Each null is set in its own coroutine, so the two updates can land in either order; SpUtils
     * keeps its values and bottomNaviState is not touched.
     */
    fun emitCachedStates() {
        CoroutineScope(Dispatchers.IO).launch {
            zbidState.emit(null)
        }
        CoroutineScope(Dispatchers.IO).launch {
            shopSwitchState.emit(null)
        }
    }

    fun incrementLiveCount() {
        // Reads then writes the value: from 0, three calls leave 3, and each new count reaches
        // collectors because it differs from the last.
        liveCountState.value++
    }

    /**
     * Same counter as [incrementLiveCount]: each call is a new value on [liveCountState].
     */
    fun incrementRefreshCounter() {
        incrementLiveCount()
    }

    fun refreshDecorationFlag() {
        CoroutineScope(Dispatchers.IO).launch {
            // Each call makes a new scope tied to no lifecycle, and this emit waits for collectors
            // as noted on decorationFlow.
            decorationFlow.emit(VzanSPUtils.isAuditVersion())
        }
    }

    fun refreshPrimaryFlag() {
        CoroutineScope(Dispatchers.IO).launch {
            // Emits whatever VzanSPUtils returns at call time; nothing is stored here.
            primaryFlagFlow.emit(VzanSPUtils.isDebugWebWithinDay())
        }
    }

    fun refreshSecondaryFlag() {
        CoroutineScope(Dispatchers.IO).launch {
            // Same pattern as refreshPrimaryFlag, on its own flow.
            secondaryFlagFlow.emit(VzanSPUtils.isWebTbs())
        }
    }

    fun sendPlayFlag() {
        CoroutineScope(Dispatchers.IO).launch {
            // Reads the switch when the coroutine runs, not when sendPlayFlag is called.
            playFlagFlow.emit(VzanSPUtils.messageSwitchOn)
        }
    }

    fun saveBottomNaviSetting(naviSetting: BottomNaviGaSettingBean?) {
        SpUtils.putString(KEY_BOTTOM_NACT_GA_SETTING, GsonUtils.toJson(naviSetting))
        // The flow gets the same object reference that was serialized.
        bottomNaviState.value = naviSetting
    }

    fun loadBottomNaviSetting(): BottomNaviGaSettingBean? {
        val navi = SpUtils.getString(KEY_BOTTOM_NACT_GA_SETTING, "")
        return try {
            // The outer catch is a second fallback, so this method returns a bean on every path
            // despite its nullable type.
            val bottomNaviGaSettingBeanType = object :
                TypeToken<BottomNaviGaSettingBean>() {}.type
            var oldNaviGaSetting: BottomNaviGaSettingBean? = null
            try {
                // Gson returns null for empty input, so the "" default on a first run falls to the
                // default bean below.
                oldNaviGaSetting = GsonUtils.gson.fromJson(navi, bottomNaviGaSettingBeanType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (oldNaviGaSetting == null) {
                oldNaviGaSetting = BottomNaviGaSettingBean()
            }
            oldNaviGaSetting
        } catch (e: Exception) {
            val oldNaviGaSetting = BottomNaviGaSettingBean()
            oldNaviGaSetting
        }
    }

    fun saveShopSwitch(shopSwitch: ShopSwitchBean?) {
        SpUtils.putString(KEY_SHOP_SWITCH, GsonUtils.toJson(shopSwitch))
        shopSwitchState.value = shopSwitch
    }

    fun loadShopSwitch(): ShopSwitchBean? {
        val shopSwitch = SpUtils.getString(KEY_SHOP_SWITCH, "")
        return try {
            // Empty or unparseable storage gives ShopSwitchBean(true), so callers always get a
            // bean.
            val typeToken = object : TypeToken<ShopSwitchBean>() {}.type
            var data: ShopSwitchBean? = null
            try {
                data = GsonUtils.gson.fromJson(shopSwitch, typeToken)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (data == null) {
                data = ShopSwitchBean(true)
            }
            data
        } catch (e: Exception) {
            val data = ShopSwitchBean(true)
            data
        }
    }

    /**
     * Same as [loadShopSwitch].
     */
    fun getShopSwitch(): ShopSwitchBean? = loadShopSwitch()

    fun addLiveRoomItem(data: ShopSwitchBean) {
        // With an empty id nothing is read or written and the call has no effect.
        if (VzanSPUtils.getId().isNotEmpty()) {
            val oldData = SpUtils.getString(KEY_LIVE_ITEMS + VzanSPUtils.getId(), "")
            var oldList: ArrayList<LiveItemBean>
            try {
                val liveItemType = object : TypeToken<ArrayList<LiveItemBean>>() {}.type
                oldList = try {
                    GsonUtils.gson.fromJson(oldData, liveItemType)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                } ?: ArrayList()
            } catch (e: Exception) {
                oldList = ArrayList()
            }
            try {
                // Keep one entry per id, with the newest at the front
                val removeList = ArrayList<LiveItemBean>()
                // Example: stored ids [5, 7, 5]; adding id 5 removes both 5s and inserts the new
                // one at the front, giving [5, 7].
                for (item in oldList) {
                    if (item.id == data.id) {
                        removeList.add(item)
                    }
                }
                oldList.removeAll(removeList)
                // Only id, logoImg and name are copied from the ShopSwitchBean.
                oldList.add(0, LiveItemBean(id = data.id, logoImg = data.logoImg, name = data.name))
            } catch (e: Exception) {

            }
            // Written even if the edit above threw, so the stored list is whatever oldList held
            // then; it is never trimmed and grows by one for each new id.
            SpUtils.putString(KEY_LIVE_ITEMS + VzanSPUtils.getId(), GsonUtils.toJson(oldList))
        }
    }

    fun loadLiveItems(): MutableList<LiveItemBean> {
        Logger2.d("====VzanSPUtils.getVZid()==" + VzanSPUtils.getId())
        // There is no empty-id check here, unlike addLiveRoomItem; with an empty id the key is the
        // bare prefix.
        val oldData = SpUtils.getString(KEY_LIVE_ITEMS + VzanSPUtils.getId(), "")
        var oldList: ArrayList<LiveItemBean>
        try {
            val liveItemType = object : TypeToken<ArrayList<LiveItemBean>>() {}.type
            oldList = try {
                GsonUtils.gson.fromJson(oldData, liveItemType)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: ArrayList()
        } catch (e: Exception) {
            oldList = ArrayList()
        }
        // A newly parsed list on each call, so changes the caller makes to it are not written
        // back.
        return oldList
    }

    /**
     * Same as [loadLiveItems].
     */
    fun getCachedLiveList(): MutableList<LiveItemBean> = loadLiveItems()

    /**
     * Same as [loadLiveItems].
     */
    fun getLiveList(): MutableList<LiveItemBean> = loadLiveItems()
}
