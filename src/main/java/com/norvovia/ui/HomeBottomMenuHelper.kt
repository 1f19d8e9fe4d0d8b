/*
 * Builds and drives the home screen's bottom navigation bar, choosing between a locally defined
 * menu list and a remote, cached menu list according to the site's bottom navigation setting. The
 * shared state sits in two state flows: menusState holds the current items and selectedMenuState
 * the chosen one. A Compose bar renders both, and clicks and EventBus events write back into
 * selectedMenuState. Registered as a lifecycle observer, onCreate registers for EventBus, sets the
 * Compose content and starts the collectors, and onDestroy undoes the registrations. Each refresh
 * runs in one cancellable decoration job, and every menu list emitted is offered to
 * applyRemoteMenus, which attaches a hidden Flutter page at most once.
 */
package com.norvovia.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.net.request.HomeManager
import appcontext.AppContextHolder
import coil3.compose.AsyncImage
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.LocalMainBottomMenu
import com.norvovia.bean.MainBottomMenu
import com.norvovia.bean.MainBottomMenuListBean
import com.norvovia.bean.RemoteMainBottomMenu
import app.flutter.bridge.HostActivityContract as FlutterBridgeHost
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.ui.fragment.manage.ManageBusinessFragment
import com.norvovia.ui.fragment.manage.ManageHomeFragment
import com.norvovia.ui.fragment.manage.ManageIntroductionFragment
import com.norvovia.ui.fragment.manage.ManageMeFragment
import com.norvovia.ui.fragment.manage.ManageWorkbenchFragment
import com.norvovia.utils.ColorUtils
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.SiteInfoDataStore
import app.liveroom.notify.ActivityStack
import app.liveroom.notify.EventBus as EventBusHelper
import app.melrarix.GsonUtils
import common.SiteConfig
import app.liveroom.notify.VzanSPUtils as UserSession
import app.flutter.FlutterEngineManager
import events.AppSignals
import iconfont.AppIconFont
import iconfont.MaterialIcons
import iconfont.WebIconFont
import io.flutter.embedding.android.FlutterFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.norvovia.flutter.navigation.FlutterFragmentFactory
import com.norvovia.flutter.navigation.FlutterPageSpecFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.ColorResolver
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

/**
 * Each lifecycle-driven step hangs off onCreate and onDestroy, so nothing runs until the helper is
 * added as an observer of the activity's lifecycle.
 */
class HomeBottomMenuHelper(act: HomeActivity) : DefaultLifecycleObserver {
    companion object {
        /**
         * Resolved once, when the class is first initialised. It seeds themeColorState and is the
         * fallback passed to ColorUtils.parseColor.
         */
        private val SELECTED_COLOR = Color(ColorResolver.getColor(R.color.colorAccent))
        /**
         * Only remote items use this grey for unselected icons and labels. Local items take their
         * colours from their own resources.
         */
        private val NORMAL_COLOR = Color(0xFFBFC2CC)
        /**
         * Every tag produced by buildMenuTag starts with this prefix, and removeMenuFragments
         * removes fragments by matching it.
         */
        const val MENU_TAG_PREFIX = "Menu"
        /**
         * The fallback glyph that parseIconSource uses when no other source resolves.
         */
        const val DEFAULT_ICON_NAME = "iconbianwaibulianjie1"
    }

    /**
     * Held weakly, so the helper does not keep a destroyed activity alive. Each use returns early
     * when the reference is cleared.
     */
    internal val activityRef = WeakReference(act)
    /**
     * When this reference is cleared, every scopeRef.get()?.launch is skipped without error.
     */
    private val scopeRef = WeakReference(act.lifecycleScope)
    /**
     * Lazy, so the binding is first read in initView during onCreate, not when the helper is
     * constructed.
     */
    internal val binding by lazy { act.binding }
    /**
     * The list drawn by BottomMenu. It is written only by applyLocalMenus, updateRemoteBottomMenu
     * and onDestroy.
     */
    internal val menusState = MutableStateFlow<List<MainBottomMenu>>(emptyList())

    /** 从 SiteInfo 驱动的主题色状态，供 Compose 层观察。 */
    private val themeColorState = MutableStateFlow(SELECTED_COLOR)
    /**
     * Stays null until a menu list arrives. The bar, onMessageEvent and both refresh paths all set
     * it.
     */
    internal val selectedMenuState = MutableStateFlow<MainBottomMenu?>(null)

    /** 当前页为 Flutter 页面时隐藏底部菜单。 */
    private var flutterMode = false

    /**
     * These hold the visibilities seen when Flutter mode was entered, so leaving the mode restores
     * them rather than forcing VISIBLE.
     */
    private var savedContainerVisibility = android.view.View.VISIBLE
    private var savedEntryVisibility = android.view.View.VISIBLE

    /**
     * Once this is set, applyRemoteMenus returns at once for the rest of the helper's life.
     * removeMenuFragments does not reset it.
     */
    private var menuFragmentAdded = false

    /**
     * The one refresh in flight. restartDecorationJob cancels it before launching a new one, so
     * only the latest refresh keeps writing to the flows.
     */
    private var decorationJob: Job? = null

    /**
     * 启动菜单刷新任务，并注册各状态流的收集。
     */
    private fun startCollectors() {
        // Runs a first refresh at once, without waiting for any of the flows below to emit.
        restartDecorationJob()

        scopeRef.get()?.launch {
            SiteConfig.bottomNaviGaSetting().collect { restartDecorationJob() }
        }

        scopeRef.get()?.launch {
            // menusState is a StateFlow, so this collector first receives the current value
            // (initially the empty list) and then each new distinct list.
            menusState.collect { applyRemoteMenus(it) }
        }

        // 选中菜单变化时显示其 Fragment，隐藏其它菜单 Fragment
        scopeRef.get()?.launch {
            selectedMenuState.collect(MainBottomMenuCollector(this@HomeBottomMenuHelper))
        }

        scopeRef.get()?.launch {
            // A session change removes the prefixed fragments before refreshing. The preferences
            // file name includes the user id, so the refresh reads a different menu cache.
            UserSession.stringFlow.collect {
                removeMenuFragments()
                restartDecorationJob()
            }
        }

        scopeRef.get()?.launch {
            AppSignals.signals().collect { restartDecorationJob() }
        }

        scopeRef.get()?.launch {
            SiteConfig.configUpdates().collect { restartDecorationJob() }
        }

        scopeRef.get()?.launch {
            // A site change clears the fragments the same way. The account key is also part of the
            // cache file name.
            SiteConfig.siteUpdates().collect {
                removeMenuFragments()
                restartDecorationJob()
            }
        }
    }

    /**
     * The Compose bar only reads the three flows and writes the clicked item into
     * selectedMenuState. The composition is disposed when the view tree's lifecycle is destroyed.
     */
    private fun initView() {
        binding.composeViewMenu.apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                val menus by menusState.collectAsStateWithLifecycle()
                val themeColor by themeColorState.collectAsStateWithLifecycle()
                val selected by selectedMenuState.collectAsStateWithLifecycle()
                BottomMenu(
                    list = menus,
                    selectedColor = themeColor,
                    menu = selected,
                    onClick = { menu, _ -> selectedMenuState.value = menu },
                )
            }
        }
    }

    /**
     * 只清理本类添加的 Menu 前缀 Fragment。
     */
    internal fun removeMenuFragments() {
        // Does nothing when the activity is gone or finishing. When no fragment carries the
        // prefix, an empty transaction is committed.
        val act = activityRef.get() ?: return
        if (act.isFinishing) return

        val transaction = act.supportFragmentManager.beginTransaction()
        act.supportFragmentManager.fragments
            .filter { it.tag?.startsWith(MENU_TAG_PREFIX) == true }
            .forEach { transaction.remove(it) }
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 绑定 Flutter 引擎并返回承载该页面的 Fragment。
     */
    private fun createFlutterFragment(activity: Activity): Fragment? {
        // A missing account key or login cookie id is passed to FlutterPageSpecFactory as an empty
        // string.
        val doMain = SiteConfig.accountKey() ?: ""
        val defaultId = UserSession.getLoginCookie()?.id ?: ""
        val flutterPageSpec = FlutterPageSpecFactory.createPageSpec(doMain, defaultId, fullNavigation = false)
        // The activity must implement FlutterBridgeHost, or this cast throws ClassCastException.
        val engineId = FlutterEngineManager.obtainFragmentEngine(
            flutterPageSpec,
            activity as FlutterBridgeHost,
        )
        return FlutterFragmentFactory.createCached(engineId)
    }

    /**
     * Fragment tag：Menu + Fragment 类名 + 远程菜单 id 或本地菜单类型。
     */
    internal fun buildMenuTag(menu: MainBottomMenu, fragment: Fragment): String {
        // For example, a fragment whose class simple name is FlutterFragment and a remote menu
        // with id 12 give the tag "MenuFlutterFragment12". Two menus of the same fragment class
        // still get distinct tags.
        var tag = MENU_TAG_PREFIX + fragment.javaClass.simpleName
        tag += when (menu) {
            is RemoteMainBottomMenu -> menu.id
            is LocalMainBottomMenu -> menu.menuType
        }
        return tag
    }

    /**
     * Returns null when nothing is selected. setFlutterMode uses this to decide whether the page
     * is a FlutterFragment.
     */
    fun getCurrentFragment(): Fragment? = selectedMenuState.value?.currentFragment()

    /**
     * Gives outside callers a view they can observe but cannot write to.
     */
    fun getSelectedMenuReadOnly(): StateFlow<MainBottomMenu?> = selectedMenuState.asStateFlow()

    // ═══════════════════════════════════════════════════════════════
    // 远程菜单持久化
    // ═══════════════════════════════════════════════════════════════

    private fun loadRemoteMenus(): List<RemoteMainBottomMenu>? {
        // Reads the JSON that persistRemoteMenus stored under the "data" key. Any exception while
        // parsing or casting is printed and turns into null, which updateRemoteBottomMenu treats
        // as an empty list.
        val prefs = getPreferences()
        val json = prefs.getString("data", null) ?: ""
        return try {
            GsonUtils.gson.fromJson<Any>(json, object :
                TypeToken<List<RemoteMainBottomMenu>>() {}.type) as List<RemoteMainBottomMenu>
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 远程数据拉取 — fetchMenuList / fetchThemeColor
    // ═══════════════════════════════════════════════════════════════

    private suspend fun fetchMenuList(): MainBottomMenuListBean? =
        withContext(Dispatchers.IO) {
            // The call runs on Dispatchers.IO, and a null account key is sent as an empty string.
            // A null dataBean makes updateRemoteBottomMenu stop after showing the cache.
            HomeManager.getBottomMenu(
                getAccountKey() ?: "",
            ).dataBean
        }

    private suspend fun fetchThemeColor(): String? =
        withContext(Dispatchers.IO) {
            ""
        }

    /**
     * 当前页为 FlutterFragment 时隐藏底部菜单，否则恢复之前的可见性。
     */
    fun setFlutterMode(enabled: Boolean) {
        // Flutter mode needs both the flag and a FlutterFragment as the current page. When the
        // resulting mode equals the stored one, the method returns.
        val newFlutterMode = enabled && getCurrentFragment() is FlutterFragment
        // This early return keeps the saved visibilities intact. Without it, a second
        // setFlutterMode(true) would save GONE, and leaving the mode would then restore GONE.
        if (newFlutterMode == flutterMode) return
        flutterMode = newFlutterMode
        if (flutterMode) {
            savedContainerVisibility = binding.composeViewMenu.visibility
            savedEntryVisibility = binding.containerBottomLine.visibility
            binding.composeViewMenu.visibility = android.view.View.GONE
            binding.containerBottomLine.visibility = android.view.View.GONE
        } else {
            binding.composeViewMenu.visibility = savedContainerVisibility
            binding.containerBottomLine.visibility = savedEntryVisibility
        }
    }

    /**
     * 预先添加 type 为 "27" 的远程菜单对应的 Flutter 页面（隐藏状态），只执行一次。
     */
    internal fun applyRemoteMenus(list: List<MainBottomMenu>) {
        // Called for every menusState emission. It sets no flag when the activity is missing, its
        // state is saved, or there is no type "27" menu, so a later emission can try again.
        if (menuFragmentAdded) return

        val act = activityRef.get() ?: return
        if (act.isFinishing || act.supportFragmentManager.isStateSaved) return

        val flutterMenu = list
            .filterIsInstance<RemoteMainBottomMenu>()
            .firstOrNull { it.type == "27" }
            ?: return

        val menuFragment = createFlutterFragment(act) ?: return
        val menuTag = buildMenuTag(flutterMenu, menuFragment)
        val fm = act.supportFragmentManager

        // 1. 已有同 tag 的实例时直接复用
        val existing = fm.findFragmentByTag(menuTag)
        if (existing != null) {
            // An instance already registered under the same tag is attached to the menu instead of
            // adding a second copy.
            flutterMenu.mFragment = existing
            menuFragmentAdded = true
            return
        }

        // 2. 否则添加到容器并隐藏
        fm.beginTransaction()
            .add(binding.container.id, menuFragment, menuTag)
            .hide(menuFragment)
            .commitAllowingStateLoss()

        menuFragmentAdded = true
    }

    /**
     * 远程菜单图标来源。
     */
    sealed interface IconSource {
        data class WebFont(val name: String) : IconSource
        data class AppFont(val name: String) : IconSource
        data class RemixFont(val name: String) : IconSource
        data class Network(val url: String) : IconSource
        data object Empty : IconSource
    }

    /**
     * 把远程配置的 “focusImg/defaultImg” 解析为 [IconSource]。
     *
     * 判定顺序：
     * 1. http(s) URL → Network。
     * 2. ri- 前缀且 MaterialIcons 中存在 → RemixFont。
     * 3. 含 iconbian 且 WebIconFont 中存在 → WebFont。
     * 4. 非空、不含 iconbian 且 AppIconFont 中存在 → AppFont。
     * 5. 否则使用 WebIconFont 的 iconbianwaibulianjie1，不存在时为 Empty。
     *
     * @param iconName 远程服务器下发的图标地址或字体名
     */
    private fun parseIconSource(iconName: String?): IconSource {
        // Null becomes an empty name. For example, "iconbianxyz" not found in WebIconFont skips
        // the AppFont check because it contains "iconbian", and falls to the default glyph.
        val name = iconName?.trim().orEmpty()
        // 网络 URL 是第一优先级
        if (name.startsWith("http://", ignoreCase = true) ||
            name.startsWith("https://", ignoreCase = true)
        ) {
            return IconSource.Network(name)
        }
        // Remix Icon 前缀
        if (name.startsWith("ri-", ignoreCase = true) &&
            MaterialIcons.findIcon(name) != null
        ) {
            return IconSource.RemixFont(name)
        }
        if (name.contains("iconbian") &&
            WebIconFont.findGlyph(name) != null
        ) {
            return IconSource.WebFont(name)
        }
        // 不含 iconbian 的非空名称 → 尝试 AppIconFont
        if (name.isNotEmpty() &&
            !name.contains("iconbian") &&
            AppIconFont.findCodeByName(name) != null
        ) {
            return IconSource.AppFont(name)
        }
        // 兜底 — 使用 WebIconFont 的 iconbianwaibulianjie1
        if (WebIconFont.findGlyph(DEFAULT_ICON_NAME) != null) {
            return IconSource.WebFont(DEFAULT_ICON_NAME)
        }
        return IconSource.Empty
    }

    private fun persistRemoteMenus(list: List<RemoteMainBottomMenu>) {
        // Writes the key that loadRemoteMenus reads, in the same per-account, per-user file.
        // apply() writes to disk in the background.
        getPreferences().edit().putString("data", GsonUtils.toJson(list)).apply()
    }

    /**
     * The file name combines the account key and the user id. For example, key "abc" and id 7 give
     * "remote_main_menu_data_abc_7", and a null account key appears as "null" in the name.
     */
    private fun getPreferences(): SharedPreferences =
        AppContextHolder.getContext()
            .getSharedPreferences(
                "remote_main_menu_data_${getAccountKey()}_${UserSession.getId()}",
                Context.MODE_PRIVATE,
            )

    internal fun restartDecorationJob() {
        // The setting is read when the restart is requested, not inside the coroutine. A null
        // setting or a null openDecoration selects the local menus.
        val decorationEnabled = SiteConfig.bottomNaviGaSetting()
            .value?.openDecoration == true
        // Cancelling first stops an older refresh from overwriting the result of a newer one.
        decorationJob?.cancel()
        decorationJob = scopeRef.get()?.launch {
            if (decorationEnabled) {
                updateRemoteBottomMenu()
            } else {
                applyLocalMenus()
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 菜单刷新 — 本地 / 远程 两条路径
    // ═══════════════════════════════════════════════════════════════

    internal suspend fun applyLocalMenus() {
        // When the rebuilt list equals the current one, neither flow changes. With an empty list
        // the selection becomes null.
        val localMenus = LocalMainBottomMenu.createMenuList()
        if (menusState.value != localMenus) {
            menusState.value = localMenus
            // 按 menuType 保持当前选中项，找不到时选第一项
            val currentSelected =
                selectedMenuState.value as? LocalMainBottomMenu
            // A selected remote item casts to null, so no menuType matches and the first local
            // item is chosen.
            selectedMenuState.value =
                localMenus.firstOrNull { it.menuType == currentSelected?.menuType }
                    ?: localMenus.firstOrNull()
        }
    }

    /**
     * 远程菜单更新：同步主题色、读取缓存菜单、拉取远程菜单。
     *
     * 选中项通过 id 对齐保持；远程菜单与缓存菜单不同时写入缓存并应用。
     */
    internal suspend fun updateRemoteBottomMenu() {
        // The whole remote path runs on the IO dispatcher. The state flow values may be set from
        // any thread.
        withContext(Dispatchers.IO) {
            // 1. 先应用本地保存的主题色
            val mainColor = SiteInfoDataStore.getThemeColor()
            // Applies the stored theme colour before any network work, so the bar is coloured even
            // when the fetch fails.
            themeColorState.value = ColorUtils.parseColor(mainColor, SELECTED_COLOR)

            // 2. 获取最新主题色，有变化时保存并应用
            val newColor = fetchThemeColor()
            if (newColor != mainColor && !newColor.isNullOrEmpty()) {
                SiteInfoDataStore.saveThemeColor(newColor)
                themeColorState.value = ColorUtils.parseColor(newColor, SELECTED_COLOR)
            }

            // 3. 读取缓存菜单，并重新对齐选中项
            val selectedId = (selectedMenuState.value as? RemoteMainBottomMenu)?.id
            // The menus shown before the cache load are kept for the comparison below.
            val oldMenus = menusState.value
            val remoteMenus = loadRemoteMenus() ?: emptyList()
            // The cached list is shown before the network call, so the bar is filled while the
            // fetch runs.
            if (oldMenus != remoteMenus) {
                menusState.value = remoteMenus
                selectedMenuState.value =
                    remoteMenus.firstOrNull { it.id == selectedId } ?: remoteMenus.firstOrNull()
            }

            // 4. 拉取远程菜单
            val remoteBeanList = fetchMenuList() ?: return@withContext
            val filterMenuList = RemoteMainBottomMenu.filterMenu(remoteBeanList.menus)
            val url = DoMainHostUtils.getDoMain()
            // Without a domain the relative links stay as they are.
            url?.let { RemoteMainBottomMenu.checkConfigLink(it, filterMenuList) }
            // A null result from filterMenu is treated as an empty list.
            val newMenus = filterMenuList ?: emptyList()
            // 与缓存菜单不同时才写入缓存并应用（当前菜单已在第 3 步与缓存对齐）
            if (remoteMenus != newMenus) {
                persistRemoteMenus(newMenus)
                menusState.value = newMenus
                selectedMenuState.value =
                    newMenus.firstOrNull { it.id == selectedId } ?: newMenus.firstOrNull()
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 辅助方法
    // ═══════════════════════════════════════════════════════════════

    private fun getAccountKey(): String? = SiteConfig.accountKey()

    // ═══════════════════════════════════════════════════════════════
    // Compose 组件
    // ═══════════════════════════════════════════════════════════════

    /**
     * 底部菜单：各项水平等宽排列，占满父容器。
     */
    @Composable
    fun BottomMenu(
        list: List<MainBottomMenu>,
        selectedColor: Color,
        menu: MainBottomMenu?,
        onClick: (MainBottomMenu, Int) -> Unit,
    ) {
        // Every item gets weight 1f, so each of n items takes 1/n of the width. With four items,
        // each takes a quarter.
        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            list.forEachIndexed { index, mainBottomMenu ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable { onClick(mainBottomMenu, index) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An item counts as selected when it is equal (==) to the selected menu, not
                    // only when it is the same object.
                    val isSelected = menu == mainBottomMenu
                    val menuName = when (mainBottomMenu) {
                        is RemoteMainBottomMenu -> mainBottomMenu.title
                        is LocalMainBottomMenu -> mainBottomMenu.name
                    } ?: ""
                    // A local item uses its own selected or normal colour resource. A remote item
                    // uses the theme colour when selected and NORMAL_COLOR otherwise.
                    val tintColor = when (mainBottomMenu) {
                        is LocalMainBottomMenu -> {
                            val colorRes =
                                if (isSelected) mainBottomMenu.nameColorSelected else mainBottomMenu.nameColorNormal
                            Color(ColorResolver.getColor(colorRes))
                        }

                        is RemoteMainBottomMenu -> if (isSelected) {
                            selectedColor
                        } else NORMAL_COLOR
                    }
                    when (mainBottomMenu) {
                        is LocalMainBottomMenu -> MenuIcon(mainBottomMenu, isSelected)
                        is RemoteMainBottomMenu -> MenuIcon(
                            mainBottomMenu,
                            isSelected,
                            selectedColor
                        )
                    }

                    Text(
                        text = menuName,
                        color = tintColor,
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }

    /** 本地菜单图标渲染 */
    @Composable
    fun MenuIcon(
        menu: LocalMainBottomMenu,
        selected: Boolean,
    ) {
        // The icon is drawn at 26dp in a 28dp box, the same sizes the remote icon uses, so local
        // and remote items line up.
        val resId = if (selected) menu.iconSelected else menu.iconNormal
        Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(resId),
                contentDescription = menu.name,
                modifier = Modifier.size(26.dp),
                contentScale = ContentScale.Fit,
            )
        }
    }

    /**
     * 远程菜单图标渲染 — 按照 [RemoteMainBottomMenu] 的 focusImg/defaultImg
     * 通过 [parseIconSource] 判定图标来源，再路由至对应的 icon 组件。
     */
    @Composable
    fun MenuIcon(
        menu: RemoteMainBottomMenu,
        selected: Boolean,
        selectedColor: Color,
    ) {
        // 选中时优先读 focusImg，未选中时优先读 defaultImg；为空白时改用另一张
        val iconName = (if (selected) menu.focusImg else menu.defaultImg)
            ?.takeIf { it.isNotBlank() }
            ?: if (selected) menu.defaultImg else menu.focusImg
        // For example, when an item is selected with a blank focusImg and a defaultImg of
        // "ri-home", "ri-home" is the name parsed.
        val iconSource = parseIconSource(iconName)
        // The tint applies to the three font cases only. AsyncImage draws network icons in their
        // own colours.
        val tint = if (selected) selectedColor else NORMAL_COLOR

        Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
            when (iconSource) {
                is IconSource.WebFont -> WebIconFont.Icon(name = iconSource.name, modifier = Modifier.size(26.dp), fontSize = 24.sp, color = tint)
                is IconSource.AppFont -> AppIconFont.Icon(name = iconSource.name, modifier = Modifier.size(26.dp), fontSize = 24.sp, color = tint)
                is IconSource.RemixFont -> MaterialIcons.Icon(name = iconSource.name, modifier = Modifier.size(26.dp), fontSize = 24.sp, color = tint)
                is IconSource.Network -> {
                    AsyncImage(
                        model = iconSource.url,
                        contentDescription = menu.title,
                        modifier = Modifier.size(26.dp),
                        contentScale = ContentScale.Fit
                    )
                }

                // Nothing is drawn, but the 28dp box still takes its space, so the label stays
                // aligned with the other items.
                IconSource.Empty -> {}
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 生命周期
    // ═══════════════════════════════════════════════════════════════

    override fun onCreate(owner: LifecycleOwner) {
        // The order matters: the EventBus registration comes first, then initView needs the
        // binding, and startCollectors begins refreshing only once the Compose bar exists.
        super.onCreate(owner)
        EventBusHelper.register(this)
        initView()
        startCollectors()
    }

    // ═══════════════════════════════════════════════════════════════
    // EventBus 事件分发
    // ═══════════════════════════════════════════════════════════════

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        // Only this event code is handled. An unknown data string, or one that matches no current
        // menu, leaves the selection unchanged.
        if (event.code == 655377) {
            val menus = menusState.value
            when (event.data as? String) {
                "home" -> menus.firstOrNull { it.currentFragment() is ManageHomeFragment }
                "work" -> menus.firstOrNull { it.currentFragment() is ManageWorkbenchFragment }
                "mine" -> menus.firstOrNull { it.currentFragment() is ManageMeFragment }
                "business" -> menus.firstOrNull { it.currentFragment() is ManageBusinessFragment }
                "ShortPlay" -> menus.firstOrNull { it.currentFragment() is HomeShortVideoFragment }
                "introduction" -> menus.firstOrNull { it.currentFragment() is ManageIntroductionFragment }
                "ShopMain" -> menus.firstOrNull {
                    // A shop-main request matches by fragment class, by remote type "1" or by the
                    // local Home type, so it finds the item on either menu path.
                    it.currentFragment() is NativeHomeFragment ||
                        (it is RemoteMainBottomMenu && it.type == "1") ||
                        (it is LocalMainBottomMenu && it.menuType == LocalMainBottomMenu.LocalMenuType.Home)
                }

                "PersonalCenter" -> menus.firstOrNull {
                    // A personal-centre request matches in the same way, using remote type "2" or
                    // the local Mine type.
                    it.currentFragment() is NativeMineFragment ||
                        (it is RemoteMainBottomMenu && it.type == "2") ||
                        (it is LocalMainBottomMenu && it.menuType == LocalMainBottomMenu.LocalMenuType.Mine)
                }

                else -> null
            }?.let { menu ->
                ActivityStack.backTo(HomeActivity::class.java)
                // The selection changes only after a matching item is found, and
                // ActivityStack.backTo runs just before it.
                selectedMenuState.value = menu
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Unregistering ends the event handling. Emptying menusState clears the bar, and removing
        // the observer stops this helper from receiving further lifecycle callbacks.
        EventBusHelper.unregister(this)
        menusState.value = emptyList()
        owner.lifecycle.removeObserver(this)
        super.onDestroy(owner)
    }
}
