/*
 * Turns the Mine page's raw JSON menu configuration and the user, points, coupon, member and
 * follow payloads into UI models. parseMenuConfig reads the personal-center entry's menu_setting
 * into a MenuConfig of visibility flags and titles. buildOverview combines that config with the
 * user data into one MineOverviewUiModel. buildPageSections turns the other root entries into an
 * ordered list of menu and custom sections. Config parsing and section building each parse the raw
 * JSON themselves and return defaults (a default MenuConfig or an empty list) if anything throws;
 * member upgrade hints come from comparing the current member level with the next one in the
 * condition list.
 */
package com.norvovia.viewmodel

import app.live.ui.MineMenuRegistry
import app.live.ui.asArray
import app.live.ui.asTemplateStore
import app.live.ui.findInt
import app.live.ui.findObject
import app.live.ui.getBoolean
import app.live.ui.getInt
import app.live.ui.getString
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.MineAfterSaleCityUiModel
import com.norvovia.bean.MineAfterSalePhoneSectionUiModel
import com.norvovia.bean.MineAgentCenterSectionUiModel
import com.norvovia.bean.MineCodeEntryUiModel
import com.norvovia.bean.MineCustomerCodeSectionUiModel
import com.norvovia.bean.MineCustomerServiceSectionUiModel
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineHealthFollowInfoUiModel
import com.norvovia.bean.MineMemberUiModel
import com.norvovia.bean.MineMenuItemUiModel
import com.norvovia.bean.MineMenuLayout
import com.norvovia.bean.MineMenuSectionUiModel
import com.norvovia.bean.MineMessageCenterUiModel
import com.norvovia.bean.MineOrderAuthSectionUiModel
import com.norvovia.bean.MineOrderBadgeBean
import com.norvovia.bean.MineOverviewUiModel
import com.norvovia.bean.MinePageSectionUiModel
import com.norvovia.bean.MineQuickEntryUiModel
import com.norvovia.bean.MineStoreBindCardUiModel
import com.norvovia.bean.MineStoreInfoUiModel
import com.google.gson.JsonParser
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonElement

/**
 * Holds no mutable state: every function works only on its arguments and the constants at the
 * bottom, so calls can come in any order.
 */
internal object MinePageMapper {
    /**
     * The defaults describe a page with no usable configuration. parseMenuConfig replaces each
     * field from the menu_setting entry of the matching numeric type, so fields that default to
     * true stay shown when their entry is absent and fields that default to false stay hidden.
     */
    data class MenuConfig(
        val showAvatar: Boolean = true,
        val showNickname: Boolean = true,
        val showUserId: Boolean = true,
        val showPersonCenter: Boolean = true,
        val showChangeAccount: Boolean = false,
        val showBought: Boolean = true,
        val showMember: Boolean = true,
        val showCoupon: Boolean = true,
        val showPoints: Boolean = true,
        val showAccount: Boolean = true,
        val showBankCard: Boolean = false,
        val showDeliveryCode: Boolean = false,
        val showCouponCode: Boolean = false,
        val showAgentInformation: Boolean = false,
        val showAgentPhone: Boolean = false,
        val showBindStore: Boolean = false,
        val showStoreInfo: Boolean = false,
        val memberExpandedByDefault: Boolean = false,
        val headerCustomerCodeTitle: String = "",
        val couponTitle: String = "优惠券",
        val deliveryCodeTitle: String = "提货码",
        val couponCodeTitle: String = "优惠券码",
        val isNjyq: Boolean = false,
        val couponShowTypes: List<String> = emptyList(),
        /** True when the page is the app's native Mine page rather than the web one. */
        val isNativeMine: Boolean = false
    )

    /**
     * A null or blank input gives the defaults. Any exception, such as a root that is not an array
     * or a menu_setting element that is not an object (asJsonObject throws), also gives a fully
     * default MenuConfig rather than a partly filled one.
     */
    fun parseMenuConfig(rawMenuJson: String?): MenuConfig {
        if (rawMenuJson.isNullOrBlank()) return MenuConfig()

        return runCatching {
            val rootArray = JsonParser.parseString(rawMenuJson).asJsonArray
            // The first root entry whose type is MENU_SETTING_TYPE (1) holds the settings. If
            // there is no such entry, or its menu_setting is not an array, an empty array is used
            // and every flag falls back to its default.
            val personalCenter = rootArray.firstOrNull { it.asTemplateStore().getInt("type") == MENU_SETTING_TYPE }
            val menuSettings = personalCenter?.asTemplateStore()?.get("menu_setting")?.takeIf { it.isJsonArray }?.asJsonArray
                ?: JsonArray()
            // Matches the first root entry of type 6 that is visible and has position 1.
            // buildPageSections drops that same kind of entry from the section list, so its title
            // is shown in the header instead.
            val bannerConfig = rootArray.firstOrNull {
                val item = it.asTemplateStore()
                item.getInt("type") == 6 &&
                    item.getInt("visible") == 1 &&
                    item.getInt("position") == 1
            }?.asTemplateStore()
            // Read once and used twice: to gate showCoupon and to pass the types on to the coupon
            // URL in buildOverview.
            val couponShowTypes = findStringListByType(menuSettings, 3)

            // showCoupon needs both a visible type-3 entry and at least one coupon show type, so a
            // visible type-3 entry with an empty childNode value still hides the coupon entry.
            // memberExpandedByDefault is true only when the type-2 entry has expand 1.
            // headerCustomerCodeTitle stays empty when no banner matched, and gets the default
            // title when the banner's name is blank. isNjyq is always false here.
            MenuConfig(
                showAvatar = findVisibleByType(menuSettings, -1, default = true),
                showNickname = findVisibleByType(menuSettings, -2, default = true),
                showUserId = findVisibleByType(menuSettings, 0, default = true),
                showPersonCenter = findVisibleByType(menuSettings, 1, default = true),
                showChangeAccount = findVisibleByType(menuSettings, 67, default = false),
                showBought = findVisibleByType(menuSettings, 30, default = true),
                showMember = findVisibleByType(menuSettings, 2, default = true),
                showCoupon = findVisibleByType(menuSettings, 3, default = true) && couponShowTypes.isNotEmpty(),
                showPoints = findVisibleByType(menuSettings, 4, default = true),
                showAccount = findVisibleByType(menuSettings, 5, default = true),
                showBankCard = findVisibleByType(menuSettings, 70, default = false),
                showDeliveryCode = findVisibleByType(menuSettings, 35, default = false),
                showCouponCode = findVisibleByType(menuSettings, 36, default = false),
                showAgentInformation = findVisibleByType(menuSettings, 60, default = false),
                showAgentPhone = findVisibleByType(menuSettings, 109, default = false),
                showBindStore = findVisibleByType(menuSettings, 48, default = false),
                showStoreInfo = findVisibleByType(menuSettings, 61, default = false),
                memberExpandedByDefault = menuSettings.firstOrNull { it.asJsonObject.getInt("type") == 2 }?.asJsonObject?.getInt("expand") == 1,
                headerCustomerCodeTitle = bannerConfig?.let { it.getString("name", "title").orEmpty().ifBlank { "客户码" } }.orEmpty(),
                couponTitle = findStringByType(menuSettings, 3, "优惠券"),
                deliveryCodeTitle = findStringByType(menuSettings, 35, "提货码"),
                couponCodeTitle = findStringByType(menuSettings, 36, "优惠券码"),
                isNjyq = false,
                couponShowTypes = couponShowTypes
            )
        }.getOrDefault(MenuConfig())
    }

    /**
     * Returns an empty list for a null or blank input and for any exception during parsing.
     * Otherwise the list starts with an optional "base_extra" grid built from the personal-center
     * entry, followed by the structured sections in sorted order.
     */
    fun buildPageSections(
        rawMenuJson: String?,
        liveId: String,
        domainUrl: String,
        showAccount: Boolean,
        orderBadgeEnabled: Boolean,
        badgeBean: MineOrderBadgeBean? = null,
        generalizeUserId: String = "",
        showCodeEntries: Boolean = false,
        showBought: Boolean? = null,
        showIncome: Boolean? = null,
        showBank: Boolean? = null,
        showAfterSale: Boolean = false
    ): List<MinePageSectionUiModel> {
        if (rawMenuJson.isNullOrBlank()) return emptyList()

        return runCatching {
            val rootArray = JsonParser.parseString(rawMenuJson).asJsonArray
            // Maps one root entry to a sortable section, or to null to skip it. Entries are
            // skipped when they have no type, are the personal-center entry, are in
            // SKIPPED_MENU_TYPES or are not visible. Type 12 is skipped unless showCodeEntries is
            // set, and the agent center with show_scope 1 is skipped when showAccount is false.
            fun menuSectionFromItem(
                item: JsonElement?,
                fallbackIndex: Int
            ): IndexedSection? {
                val store = item.asTemplateStore() ?: return null
                val type = store.getInt("type") ?: return null
                // Type 1 is the personal-center entry, which is turned into the base_extra grid
                // further down instead of a section.
                if (type == 1 || type in SKIPPED_MENU_TYPES) return null
                if (store.getInt("visible") != 1) return null
                if (type == MENU_TYPE_12 && !showCodeEntries) return null
                if (type == AGENT_CENTER_TYPE && store.getInt("show_scope") == 1 && !showAccount) return null

                val title = store.getString("name", "title").orEmpty()
                // Custom types get dedicated models instead of a menu grid or list. Each uses the
                // key "section_<type>" and a default title when the configured one is blank.
                if (type in CUSTOM_SECTION_TYPES) {
                    val customSection = when (type) {
                        MENU_TYPE_6 -> {
                            // The position-1 customer code entry is already the header title from
                            // parseMenuConfig, so here only customer code entries at other
                            // positions become sections.
                            if (store.getInt("position") == 1) null else MineCustomerCodeSectionUiModel(
                                key = "section_$type",
                                title = title.ifBlank { "客户码" }
                            )
                        }

                        AGENT_CENTER_TYPE -> MineAgentCenterSectionUiModel(
                            key = "section_$type",
                            title = title.ifBlank { "代理中心" },
                            destination = MineUrlBuilder(liveId, domainUrl = domainUrl).agentCenterDestination()
                        )

                        // The after-sale section appears only when the caller passes
                        // showAfterSale. use_area_picker is treated as true when it is absent.
                        AFTER_SALE_PHONE_TYPE -> {
                            if (!showAfterSale) {
                                null
                            } else {
                                MineAfterSalePhoneSectionUiModel(
                                    key = "section_$type",
                                    title = title.ifBlank { "售后电话" },
                                    cityList = parseCityList(store),
                                    defaultPhoneList = parseStringList(store.get("phone_list")),
                                    workTime = store.getString("work_time").orEmpty(),
                                    useAreaPicker = store.getBoolean("use_area_picker") ?: true
                                )
                            }
                        }

                        MENU_TYPE_63 -> MineCustomerServiceSectionUiModel(
                            key = "section_$type",
                            title = title.ifBlank { "专属客服" }
                        )

                        MENU_TYPE_113 -> MineOrderAuthSectionUiModel(
                            key = "section_$type",
                            title = title.ifBlank { "订单授权" },
                            destination = MineUrlBuilder(liveId, domainUrl = domainUrl).orderAuthDestination()
                        )

                        else -> null
                    } ?: return null

                    // Type 63 gets priority 0, so it sorts ahead of any other section that has the
                    // same index; all other sections have priority 1. A missing index counts as 0.
                    return IndexedSection(
                        order = store.getInt("index") ?: 0,
                        priority = if (type == MENU_TYPE_63) 0 else 1,
                        sourceIndex = fallbackIndex,
                        model = customSection
                    )
                }

                // Only grid and list page styles are supported. Any other or missing page_style
                // drops the whole section.
                val layout = when (store.getInt("page_style")) {
                    PAGE_STYLE_GRID -> MineMenuLayout.GRID
                    PAGE_STYLE_LIST -> MineMenuLayout.LIST
                    else -> return null
                }
                val rawMenuSettings = store.get("menu_setting")
                    .asArray()
                    ?.mapNotNull { menuItem -> menuItem.asTemplateStore() }
                    .orEmpty()
                // Inside type-4 sections, child items of type 13 are removed before the other
                // filters run.
                val menuSettings = when (type) {
                    MENU_TYPE_4 -> rawMenuSettings.filterNot { it.getInt("type") == 13 }
                    else -> rawMenuSettings
                }
                // Child items must be visible, pass shouldShowMenuItem (which only restricts
                // parent type 11), avoid HIDDEN_ORDER_MENU_TYPES and survive buildMenuItem. Only
                // type-2 sections pass an order badge. Its orEmpty makes an empty string, which
                // overrides the item's own badge. Other sections pass null, so the configured
                // badge is kept.
                val menus = menuSettings
                    .filter { it.getInt("visible") == 1 }
                    .filter { menuItem -> shouldShowMenuItem(type, menuItem, showBought, showIncome, showBank) }
                    .filter { it.getInt("type") !in HIDDEN_ORDER_MENU_TYPES }
                    .mapNotNull { menuItem ->
                        buildMenuItem(
                            item = menuItem,
                            liveId = liveId,
                            domainUrl = domainUrl,
                            generalizeUserId = generalizeUserId,
                            badgeText = if (type == MENU_TYPE_2) formatBadgeCount(badgeBean, menuItem.getInt("type")).orEmpty() else null
                        )
                    }
                // A section whose child items were all filtered out is not shown at all.
                if (menus.isEmpty()) return null

                return IndexedSection(
                    order = store.getInt("index") ?: 0,
                    priority = 1,
                    sourceIndex = fallbackIndex,
                    model = MineMenuSectionUiModel(
                        key = "section_$type",
                        title = title,
                        layout = layout,
                        items = menus
                    )
                )
            }

            val sections = mutableListOf<MinePageSectionUiModel>()
            // Child items of the personal-center entry are filtered by shouldShowMenuType using
            // the account and order-badge flags. They are built without generalizeUserId or a
            // badge override.
            val personalCenter = rootArray.firstOrNull { it.asTemplateStore().getInt("type") == 1 }
            val personalCenterMenus = personalCenter?.asTemplateStore()
                ?.get("menu_setting")
                .asArray()
                ?.mapNotNull { it.asTemplateStore() }
                .orEmpty()
                .filter { it.getInt("visible") == 1 }
                .filter { shouldShowMenuType(it.getInt("type"), showAccount, orderBadgeEnabled) }
                .mapNotNull { buildMenuItem(it, liveId, domainUrl) }

            // The base_extra grid is added first, so it always comes before the sorted structured
            // sections.
            if (personalCenterMenus.isNotEmpty()) {
                sections += MineMenuSectionUiModel(
                    key = "base_extra",
                    title = "",
                    layout = MineMenuLayout.GRID,
                    items = personalCenterMenus
                )
            }

            // Ordered by configured index, then priority, then position in the source array.
            val structuredSections = rootArray.mapIndexedNotNull { index, item ->
                menuSectionFromItem(item, index)
            }.sortedWith(compareBy<IndexedSection>({ it.order }, { it.priority }, { it.sourceIndex }))
            // Example: entries at array positions 3 (type 10, index 2) and 5 (type 63, index 2)
            // come out as type 63 then type 10 because of priority. Two priority-1 sections with
            // equal index keep their array order.
            structuredSections.forEach { sections += it.model }
            sections
        }.getOrDefault(emptyList())
    }

    /**
     * Sort key for a structured section: configured index, then priority, then position in the
     * root array, together with the finished model.
     */
    private data class IndexedSection(
        val order: Int,
        val priority: Int,
        val sourceIndex: Int,
        val model: MinePageSectionUiModel
    )

    /**
     * Finds the first entry of targetType and reads its childNode.value array. Primitive elements
     * become strings and other elements are dropped. A missing path, a non-array value or an empty
     * result returns defaultValue. An element that is not an object makes asJsonObject throw, and
     * parseMenuConfig's runCatching catches it.
     */
    private fun findStringListByType(values: JsonArray, targetType: Int, defaultValue: List<String> = emptyList()): List<String> {
        return values.firstOrNull { it.asJsonObject.getInt("type") == targetType }
            ?.asJsonObject
            ?.get("childNode")
            ?.asTemplateStore()
            ?.get("value")
            ?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?.mapNotNull { if (it.isJsonPrimitive) it.asString else null }
            ?.takeIf { it.isNotEmpty() }
            ?: defaultValue
    }

    /**
     * Reads the first entry of targetType under name or title; a missing entry or a blank title
     * both give defaultValue.
     */
    private fun findStringByType(values: JsonArray, targetType: Int, defaultValue: String): String {
        return values.firstOrNull { it.asJsonObject.getInt("type") == targetType }
            ?.asJsonObject
            ?.getString("name", "title")
            ?.ifBlank { defaultValue }
            ?: defaultValue
    }

    /**
     * The default applies only when no entry of targetType exists. When an entry exists, only
     * visible == 1 counts as shown. For example, {"type":2} without visible gives false even
     * though showMember defaults to true.
     */
    private fun findVisibleByType(values: JsonArray, targetType: Int, default: Boolean): Boolean {
        val item = values.firstOrNull { it.asJsonObject.getInt("type") == targetType }
            ?.asJsonObject
            ?: return default
        return item.getInt("visible") == 1
    }

    /**
     * A value that is not an array gives an empty list. Primitive elements are kept as text, so a
     * numeric phone value is returned as its string form.
     */
    private fun parseStringList(value: JsonElement?): List<String> {
        return value.asArray()
            ?.mapNotNull { if (it.isJsonPrimitive) it.asString else null }
            .orEmpty()
    }

    /**
     * Elements of city_list that are not objects are skipped. Missing text fields become empty
     * strings and a missing phone_list becomes an empty list.
     */
    private fun parseCityList(store: JsonObject): List<MineAfterSaleCityUiModel> {
        return store.get("city_list").asArray()
            ?.mapNotNull { it.asTemplateStore() }
            ?.map { city ->
                MineAfterSaleCityUiModel(
                    cityName = city.getString("city_name").orEmpty(),
                    provinceName = city.getString("province_name").orEmpty(),
                    districtName = city.getString("district_name").orEmpty(),
                    phoneList = parseStringList(city.get("phone_list")),
                    workTime = city.getString("work_time").orEmpty()
                )
            }
            .orEmpty()
    }

    /**
     * The site's https domain from its base info (top level or inside data), or [fallbackDomain]
     * when the base info has none.
     */
    fun resolveDomain(baseInfo: JsonElement?, fallbackDomain: String): String {
        val info = findObject(baseInfo, "data") ?: baseInfo.asTemplateStore()
        // httpsDomainUrl is looked up before domainUrl. A blank result as well as a missing one
        // falls back to fallbackDomain.
        return info.getString("httpsDomainUrl", "domainUrl").orEmpty().ifBlank { fallbackDomain }
    }

    /**
     * Looks for a nested user object under userInfo, user or data and otherwise reads the element
     * itself. A blank id gives fallbackUserId. buildOverview resolves the user id the same way.
     */
    fun resolveUserId(userJson: JsonElement?, fallbackUserId: String): String {
        val userInfo = findObject(userJson, "userInfo", "user", "data")
        val userId = (userInfo ?: userJson.asTemplateStore()).getString("id", "Id", "userId").orEmpty()
        return userId.ifBlank { fallbackUserId }
    }

    /**
     * Resolves the user and counts from the JSON inputs, builds all URLs through one
     * MineUrlBuilder, and derives the quick and code entries and the flags from config. Everything
     * is then passed positionally to MineOverviewUiModel.
     */
    fun buildOverview(
        liveId: String,
        liveName: String,
        themeColor: String,
        domainUrl: String,
        config: MenuConfig,
        activityPage: Boolean = false,
        userJson: JsonElement?,
        messageCount: Int,
        pointsJson: JsonElement?,
        couponJson: JsonElement?,
        integralName: String?,
        memberInfoJson: JsonElement?,
        memberConditionJson: JsonElement?,
        followInfo: FollowInfoBean?,
        messageCenter: MineMessageCenterUiModel,
        isCreator: Boolean,
        storeNum: Int,
        followNum: Int,
        orderTipNum: Int,
        agentBound: Boolean,
        fallbackUser: FallbackUser
    ): MineOverviewUiModel {
        val userInfo = findObject(userJson, "userInfo", "user", "data") ?: userJson.asTemplateStore()
        // A blank nickname falls back to fallbackUser.nickname, and if that is blank too, to a
        // fixed default text. A blank avatar falls back to fallbackUser.avatarUrl.
        val userId = userInfo.getString("id", "Id", "userId").orEmpty().ifBlank { fallbackUser.id }
        val nickname = userInfo.getString("nickname", "nickName", "name").orEmpty()
            .ifBlank { fallbackUser.nickname.ifBlank { "未登录用户" } }
        val avatar = userInfo.getString("headimgurl", "headImgUrl", "avatar", "avatarUrl").orEmpty()
        val resolvedAvatar = avatar.ifBlank { fallbackUser.avatarUrl }
        // Missing counts become 0, so coupon and points badges show "0" rather than disappearing.
        val pointsValue = pointsJson.findInt("grantIntegralNum", "integralNum", "total") ?: 0
        val couponValue = couponJson.findInt("couponNumber", "count", "total") ?: 0
        // The resolved userId, including a fallback id, goes into every URL built below.
        val urls = MineUrlBuilder(liveId = liveId, userId = userId, domainUrl = domainUrl)
        // Custom messages count only when the message center enables them. Example: orderTipNum 3
        // and messageCount 120 with it enabled give 123, shown as "99+". With it disabled they
        // give 3, shown as "3". A total of 0 shows no badge.
        val extraMessageCount = if (messageCenter.customMsgEnabled) messageCount else 0
        val newMessageCount = orderTipNum + extraMessageCount
        val accountTitle = if (config.isNjyq) "我的福利" else "我的账户"

        // Entries are added in the fixed order bought, coupon, points, income, bank card. Coupon
        // and points carry their counts as badges, and the coupon URL gets the show types joined
        // by commas, for example ["1","2"] gives "1,2".
        val quickEntries = buildList {
            if (config.showBought) add(buildQuickEntry("bought", "我的已购", "shopping-bag-3-line", urls.boughtUrl()))
            if (config.showCoupon) add(buildQuickEntry("coupon", config.couponTitle.ifBlank { "优惠券" }, "coupon-3-line", urls.couponUrl(config.couponShowTypes.joinToString(",")), couponValue.toString()))
            if (config.showPoints) add(buildQuickEntry("points", integralName.orEmpty().ifBlank { "积分" }, "coins-line", urls.pointsUrl(), pointsValue.toString()))
            if (config.showAccount) add(buildQuickEntry("income", accountTitle, "wallet-3-line", urls.incomeUrl()))
            if (config.showBankCard) add(buildQuickEntry("bank_card", "银行卡", "bank-card-line", urls.bankCardUrl()))
        }

        // Each code entry takes its title from config and falls back to the default title when
        // that is blank.
        val codeEntries = buildList {
            if (config.showDeliveryCode) add(buildCodeEntry("delivery_code", config.deliveryCodeTitle.ifBlank { "提货码" }, "qr-code-line", urls.deliveryCodeUrl()))
            if (config.showCouponCode) add(buildCodeEntry("coupon_code", config.couponCodeTitle.ifBlank { "优惠券码" }, "coupon-line", urls.couponCodeUrl()))
        }

        // The arguments are positional, so their order must match MineOverviewUiModel's
        // constructor. The personal-center link is hidden for DEFAULT_LIVE_ID or when agentBound.
        // The flag after isCreator is true only when bought is the only quick entry among the
        // first four, ignoring bank card. Health follow info is built only when agentBound, and
        // member info only when showMember is set and the live id differs from DEFAULT_LIVE_ID.
        return MineOverviewUiModel(
            liveName,
            liveId,
            themeColor,
            resolvedAvatar,
            nickname,
            userId,
            config.showAvatar,
            config.showNickname,
            config.showUserId,
            !agentBound,
            config.showPersonCenter && liveId != DEFAULT_LIVE_ID && !agentBound,
            config.showChangeAccount,
            isCreator,
            config.showBought && !config.showCoupon && !config.showPoints && !config.showAccount,
            activityPage,
            if (activityPage) "平台个人中心" else "示例个人中心",
            config.headerCustomerCodeTitle,
            urls.personalCenterPage().url,
            storeNum,
            followNum,
            newMessageCount.takeIf { it > 0 }?.let { if (it >= 100) "99+" else it.toString() },
            messageCenter,
            if (agentBound) buildHealthFollowInfo(config, followInfo) else null,
            buildStoreBindCard(config, followInfo),
            urls.orderUrl(),
            urls.afterSaleUrl(),
            urls.customerServiceUrl(),
            urls.storeUrl(),
            urls.fansUrl(),
            urls.profileUrl(),
            urls.settingsUrl(),
            quickEntries,
            codeEntries,
            if (config.showMember && liveId != DEFAULT_LIVE_ID) {
                buildMemberInfo(memberInfoJson, memberConditionJson, urls, config.memberExpandedByDefault)
            } else {
                null
            }
        )
    }

    /**
     * Only child types -4, -5 and -6 map to order counts; any other type, a null bean or a count
     * of zero or less gives no badge. Example: 7 shows "7" and 150 shows "99+".
     */
    private fun formatBadgeCount(bean: MineOrderBadgeBean?, type: Int?): String? {
        if (bean == null) return null
        val count = when (type) {
            -4 -> bean.deliveryOrder
            -5 -> bean.waitingOrder
            -6 -> bean.unpaidOrder
            else -> null
        } ?: return null
        if (count <= 0) return null
        return if (count > 99) "99+" else count.toString()
    }

    private fun buildHealthFollowInfo(
        menuConfig: MenuConfig,
        followInfo: FollowInfoBean?
    ): MineHealthFollowInfoUiModel? {
        if (followInfo == null) return null

        // Joins agent name and id with a space, skipping blank parts. For example, name "A" with a
        // blank id gives "A", and both blank gives "".
        val agentText = listOf(followInfo.agentName.orEmpty(), followInfo.agentId.orEmpty())
            .filter { it.isNotBlank() }
            .joinToString(" ")
        val storeName = followInfo.followStoreName.orEmpty()
        val mapped = MineHealthFollowInfoUiModel(
            showAgentInfo = menuConfig.showAgentInformation && agentText.isNotBlank(),
            agentText = agentText,
            showAgentPhone = menuConfig.showAgentPhone && followInfo.followPhone.isNullOrBlank().not(),
            agentPhoneText = followInfo.followPhone.orEmpty(),
            showStoreInfo = menuConfig.showStoreInfo && storeName.isNotBlank(),
            storeText = storeName,
            storeAddress = followInfo.storeAddress.orEmpty()
        )
        // Returns null when none of the three parts is both enabled in the config and non-blank in
        // the data, so callers get either something to show or nothing.
        return mapped.takeIf { it.showAgentInfo || it.showAgentPhone || it.showStoreInfo }
    }

    private fun buildStoreBindCard(
        menuConfig: MenuConfig,
        followInfo: FollowInfoBean?
    ): MineStoreBindCardUiModel? {
        // The card exists whenever the config enables it, even with null followInfo. In that case
        // hasBindStore is false and every store field is an empty string.
        if (!menuConfig.showBindStore) return null

        // A store counts as bound only for a non-blank followId other than "0". Each store field
        // prefers storeInfo and falls back to the matching follow field when that is blank.
        return MineStoreBindCardUiModel(
            hasBindStore = followInfo?.followId?.isNotBlank() == true && followInfo?.followId != "0",
            store = MineStoreInfoUiModel(
                name = followInfo?.storeInfo?.title.orEmpty().ifBlank { followInfo?.followStoreName.orEmpty() },
                address = followInfo?.storeInfo?.address.orEmpty().ifBlank { followInfo?.storeAddress.orEmpty() },
                phone = followInfo?.storeInfo?.telephone.orEmpty().ifBlank { followInfo?.followPhone.orEmpty() }
            )
        )
    }

    private fun buildMemberInfo(
        memberInfoJson: JsonElement?,
        memberConditionJson: JsonElement?,
        urls: MineUrlBuilder,
        memberExpandedByDefault: Boolean
    ): MineMemberUiModel {
        val memberInfo = memberInfoJson.asTemplateStore()
        val isMember = memberInfo.getBoolean("isMember") ?: false
        // Only members get a title from title, levelName or memberName; non-members and members
        // without a title get the default header.
        val header = if (isMember) {
            memberInfo.getString("title", "levelName", "memberName").orEmpty().ifBlank { "会员中心" }
        } else {
            "会员中心"
        }

        val subtitle = if (isMember) {
            memberInfo.getString("subTitle", "description").orEmpty().ifBlank { "" }
        } else {
            "下拉查看会员权益"
        }

        // The member's level id, read from basicId or id, is matched against the id of each option
        // in memberConditionJson, which is taken as an ordered list of levels.
        val currentCondition = memberInfo.getString("basicId", "id")
        val conditionOptions = memberConditionJson.asArray()?.mapNotNull { it.asTemplateStore() }.orEmpty()
        // indexOfFirst gives -1 when no option matches, which makes currentOption null.
        val currentIndex = conditionOptions.indexOfFirst { it.getString("id") == currentCondition }
        val currentOption = conditionOptions.getOrNull(currentIndex)
        // When the current level is not found, the first level is treated as the next one.
        val nextOption = conditionOptions.getOrNull(currentIndex + 1)
        val benefitText = buildMemberConditionText(currentOption, nextOption, currentCondition)

        // privilegeDestination uses the raw level id, which may be null when memberInfo has
        // neither basicId nor id. Blank exclusive name and style become null rather than empty
        // strings.
        return MineMemberUiModel(
            isMember = isMember,
            title = header,
            subTitle = subtitle,
            expirationTime = memberInfo.getString("expirationTime").orEmpty(),
            firstMemberTime = memberInfo.getString("createTime").orEmpty(),
            upgradeTips = benefitText,
            isExpanded = memberExpandedByDefault,
            centerDestination = urls.memberCenterUrl(),
            privilegeDestination = urls.memberDetailUrl(currentCondition),
            exclusiveName = memberInfo.getString("exclusiveName").orEmpty().takeIf { it.isNotBlank() },
            exclusiveStyle = memberInfo.getString("exclusiveStyle").orEmpty().takeIf { it.isNotBlank() }
        )
    }

    /**
     * Returns zero, one or two hint lines. With no current or next level it returns nothing. When
     * the current level is the last option, it returns the top-level message. Otherwise it
     * describes what remains to reach the next level.
     */
    private fun buildMemberConditionText(
        currentOption: JsonObject?,
        nextOption: JsonObject?,
        currentCondition: String?
    ): List<String> {
        if (currentOption == null && nextOption == null) return emptyList()
        if (currentOption != null && nextOption == null) return listOf("您已达到最高等级")
        if (nextOption == null) return emptyList()

        // extJson may be an object or a JSON string; an explicit 0 for
        // isObtainMemberConditionDisplayed hides all hints, while a missing flag keeps them.
        val showCondition = parseJsonObject(nextOption.get("extJson")).getInt("isObtainMemberConditionDisplayed")
        if (showCondition == 0) return emptyList()

        // Viewing values are rounded to minutes by toMinutes. A missing current level counts as 0
        // minutes watched.
        val currentViewMinutes = toMinutes(currentOption?.getInt("completeTimes"))
        val nextViewMinutes = toMinutes(nextOption.getInt("viewingDuration"))
        // orderEffectRule 1 joins the amount and order hints with "或" (either suffices), any other
        // value with "且" (both needed). The next level's rule is used when the current level
        // matched the stored id; otherwise the current option's rule is used, which gives false
        // when there is no current option.
        val isAnyCondition = if (currentCondition != null && currentOption?.getString("id") == currentCondition) {
            nextOption.getInt("orderEffectRule") == 1
        } else {
            currentOption?.getInt("orderEffectRule") == 1
        }

        // Amounts are in cents. Example: monetary 10000 minus completeMonetary 2550 leaves 7450,
        // shown as "74.50"; 10000 minus 0 is shown as "100". A difference of zero or less gives no
        // amount hint, and the same holds for order counts.
        val totalAmount = (nextOption.getInt("monetary") ?: 0) - (currentOption?.getInt("completeMonetary") ?: 0)
        val orderCount = (nextOption.getInt("numberOfOrders") ?: 0) - (currentOption?.getInt("completeNumberOfOrders") ?: 0)
        val amountText = if (totalAmount > 0) "再消费 ${formatAmount(totalAmount / 100.0)} 元" else ""
        val orderText = if (orderCount > 0) "再购买 $orderCount 笔订单" else ""
        val hasPurchaseCondition = amountText.isNotBlank() || orderText.isNotBlank()
        val hasBothConditions = amountText.isNotBlank() && orderText.isNotBlank()
        // The watch hint appears only when more minutes are needed. It ends with the level-up
        // phrase only when there is no purchase hint after it.
        val watchText = if (nextViewMinutes > currentViewMinutes) {
            "观看行为：再观看直播 ${nextViewMinutes - currentViewMinutes} 分钟${if (hasPurchaseCondition) "" else "即可升到下一等级"}"
        } else {
            ""
        }
        // With both purchase conditions, they are joined by the any/all word and no suffix is
        // added. With one, the level-up phrase is added only when there is no watch hint, so
        // exactly one line ends with it.
        val finalPurchaseText = if (hasPurchaseCondition) {
            if (hasBothConditions) {
                "购物行为：$amountText${if (isAnyCondition) "或" else "且"}$orderText"
            } else {
                val suffix = if (watchText.isBlank()) "即可升到下一等级" else ""
                "购物行为：${amountText.ifBlank { orderText }}$suffix"
            }
        } else {
            ""
        }

        // Blank parts are dropped, so the result never contains empty strings.
        return listOf(watchText, finalPurchaseText).filter { it.isNotBlank() }
    }

    private fun buildCodeEntry(
        key: String,
        title: String,
        icon: String,
        destination: MineDestination
    ): MineCodeEntryUiModel {
        return MineCodeEntryUiModel(key = key, title = title, icon = icon, destination = destination)
    }

    private fun buildFontSettingMenuItem(): JsonObject {
        val item = JsonObject()
        item.addProperty("edittable", true)
        item.addProperty("visible", 1)
        item.addProperty("title", "字体设置")
        item.addProperty("type", 99)
        return item
    }

    private fun buildQuickEntry(
        key: String,
        title: String,
        icon: String,
        destination: MineDestination,
        badge: String? = null
    ): MineQuickEntryUiModel {
        return MineQuickEntryUiModel(key = key, title = title, icon = icon, badge = badge, destination = destination)
    }

    /**
     * An item needs a type, a non-blank trimmed title (looked up under title or name) and a
     * destination from MineMenuRegistry; if any is missing the item is dropped. A non-null
     * badgeText, even an empty one, replaces the configured badge.
     */
    private fun buildMenuItem(
        item: JsonObject,
        liveId: String,
        domainUrl: String,
        generalizeUserId: String = "",
        badgeText: String? = null
    ): MineMenuItemUiModel? {
        val type = item.getInt("type") ?: return null
        val displayName = item.getString("title", "name")?.trim().orEmpty()
        if (displayName.isEmpty()) return null

        val destinationUrl = MineMenuRegistry.buildDestination(
            menuId = type,
            liveId = liveId,
            domainUrl = domainUrl,
            menuUrl = item.getString("url", "link"),
            generalizeUserId = generalizeUserId
        ) ?: return null

        return MineMenuItemUiModel(
            id = "menu_$type",
            type = type,
            title = displayName,
            iconRes = MineMenuRegistry.getMenuIcon(type),
            lineTopRes = MineMenuRegistry.getLineTopIcon(type),
            badge = badgeText ?: item.getString("badge", "badgeText", "cornerBadgeText").orEmpty(),
            destination = destinationUrl
        )
    }

    /**
     * Converts seconds to whole minutes with kotlin.math.round, which rounds halves to the even
     * neighbour. So 90 gives 2, 150 gives 2 and 89 gives 1; null gives 0.
     */
    fun toMinutes(value: Int?): Int {
        return kotlin.math.round((value ?: 0) / 60f).toInt()
    }

    private fun formatAmount(value: Double): String {
        // Whole values print without decimals, for example 100.0 gives "100". Others print with
        // two decimals in the default locale, so the separator may differ between locales.
        return if (value % 1.0 == 0.0) value.toInt().toString() else "%.2f".format(value)
    }

    /**
     * Gates personal-center child items. Both flags allow -10, -9, -8 and 77. Account alone allows
     * only 77, and order badges alone allow -10, -9 and -8. Neither flag, or a null type, shows
     * nothing.
     */
    fun shouldShowMenuType(menuType: Int?, showAccount: Boolean, orderBadgeEnabled: Boolean): Boolean {
        return when {
            menuType == null -> false
            showAccount && orderBadgeEnabled -> menuType in setOf(-10, -9, -8, 77)
            showAccount -> menuType == 77
            orderBadgeEnabled -> menuType in setOf(-10, -9, -8)
            else -> false
        }
    }

    private fun shouldShowMenuItem(
        parentType: Int,
        menuItem: JsonObject,
        showBought: Boolean?,
        showIncome: Boolean?,
        showBank: Boolean?
    ): Boolean {
        // Only children of parent type 11 that have a non-zero visible_range are restricted. Types
        // 73, 110 and 111 follow showBought, showIncome and showBank, where null counts as shown
        // and only an explicit false hides them.
        if (parentType != 11) return true
        val visibleRange = menuItem.getInt("visible_range") ?: 0
        if (visibleRange == 0) return true
        return when (menuItem.getInt("type")) {
            73 -> showBought != false
            110 -> showIncome != false
            111 -> showBank != false
            else -> true
        }
    }

    /**
     * Accepts either a JSON object or a primitive holding JSON text. It returns null when the
     * value is neither or the text does not parse to an object.
     */
    private fun parseJsonObject(value: JsonElement?): JsonObject? {
        value.asTemplateStore()?.let { return it }

        val rawText = runCatching {
            value?.takeIf { it.isJsonPrimitive }?.asString
        }.getOrNull() ?: return null

        return runCatching {
            JsonParser.parseString(rawText).asTemplateStore()
        }.getOrNull()
    }

    private const val MENU_SETTING_TYPE = 1
    private const val ORDER_BADGE_TYPE_MINUS10 = -10
    private const val ORDER_BADGE_TYPE_MINUS9 = -9
    private const val ORDER_BADGE_TYPE_MINUS8 = -8
    private const val SPECIAL_ORDER_TYPE = 77
    private const val AGENT_CENTER_TYPE = 10
    private const val AFTER_SALE_PHONE_TYPE = 14
    private const val VISIBLE_RANGE_TYPE = 11
    private const val MENU_TYPE_73 = 73
    private const val MENU_TYPE_110 = 110
    private const val MENU_TYPE_111 = 111
    private const val PAGE_STYLE_GRID = 1
    private const val PAGE_STYLE_LIST = 2
    /**
     * Live id for which buildOverview hides both the personal-center link and the member block.
     */
    private const val DEFAULT_LIVE_ID = "75999"

    private const val MENU_TYPE_12 = 12
    private const val VISIBLE_FLAG_ON = 1
    private const val ROW_SENTINEL_MINUS_ONE = -1
    private const val ROW_SENTINEL_MINUS_TWO = -2
    private const val ZERO_TYPE = 0
    private const val MENU_TYPE_1 = 1
    private const val MENU_TYPE_2 = 2
    private const val MENU_TYPE_2_ALT = 2
    private const val MENU_TYPE_3 = 3
    private const val MENU_TYPE_4 = 4
    private const val MENU_TYPE_5 = 5
    private const val MENU_TYPE_30 = 30
    private const val MENU_TYPE_35 = 35
    private const val MENU_TYPE_36 = 36
    private const val MENU_TYPE_60 = 60
    private const val MENU_TYPE_61 = 61
    private const val MENU_TYPE_48 = 48
    private const val MENU_TYPE_67 = 67
    private const val MENU_TYPE_70 = 70
    private const val MENU_TYPE_109 = 109
    private const val MENU_TYPE_5_ALT = 5
    private const val MENU_TYPE_99 = 99
    private const val MENU_TYPE_6 = 6
    private const val MENU_TYPE_63 = 63
    /**
     * Root entries of these types never become structured sections.
     */
    private val SKIPPED_MENU_TYPES = setOf(13)
    /**
     * Types here get a dedicated model in menuSectionFromItem's when; a type listed here without a
     * branch there is dropped, since the else branch gives null.
     */
    private val CUSTOM_SECTION_TYPES = setOf(MENU_TYPE_6, 63, 113, 10, 14)
    private const val MENU_TYPE_113 = 113
    /**
     * Child items of these types are removed from every structured menu section.
     */
    private val HIDDEN_ORDER_MENU_TYPES = setOf(35)

    /**
     * Values buildOverview uses when the user JSON has no id, nickname or avatar. A blank nickname
     * here falls through to a fixed default text.
     */
    data class FallbackUser(
        val id: String,
        val nickname: String,
        val avatarUrl: String
    )
}
