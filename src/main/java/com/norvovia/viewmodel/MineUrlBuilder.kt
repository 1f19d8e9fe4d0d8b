package com.norvovia.viewmodel

import app.live.ui.MineMenuRegistry
import com.norvovia.bean.MineDestination

/**
 * The pages the Mine page header and sections open, as destinations under [domainUrl] for the
 * live room [liveId] and the user [userId]. The default live room is sent as zbid=0, as the menu
 * registry does.
 */
internal class MineUrlBuilder(
    private val liveId: String,
    private val userId: String = "",
    private val domainUrl: String,
) {
    private val zbid: String
        get() = if (liveId == MineMenuRegistry.DEFAULT_LIVE_ID) "0" else liveId

    /** A registry menu's page, or [fallbackPath] when the registry has none. */
    private fun menu(menuId: Int, fallbackPath: String): MineDestination =
        MineMenuRegistry.buildDestination(menuId, liveId, domainUrl)
            ?: page("menu_$menuId", fallbackPath)

    private fun page(id: String, path: String): MineDestination =
        MineDestination(id, domainUrl.trimEnd('/') + "/" + path.trimStart('/'))

    fun agentCenterDestination(): MineDestination = menu(77, "/live/m/agent/index?zbid=$zbid")

    fun orderAuthDestination(): MineDestination = page("order_auth", "/live/m/order/auth?zbid=$zbid")

    fun orderUrl(): MineDestination = menu(-3, "/live/m/order/myorder?zbid=$zbid&tpid=0&state=0")

    fun afterSaleUrl(): MineDestination = page("after_sale", "/live/m/order/afterSale?zbid=$zbid")

    fun customerServiceUrl(): MineDestination = menu(81, "/customerservice/h5/chat-session?source=9&zbid=$liveId")

    fun storeUrl(): MineDestination = menu(73, "/live/m/storelogin/method?zbid=$liveId")

    fun fansUrl(): MineDestination = page("fans", "/live/m/mine/fans?zbid=$zbid&uid=$userId")

    fun profileUrl(): MineDestination = page("profile", "/live/m/mine/profile?zbid=$zbid&uid=$userId")

    fun settingsUrl(): MineDestination = menu(24, "/plug-ins/#/Account?zbid=$liveId")

    fun boughtUrl(): MineDestination = menu(30, "/live/m/mine/buyRecord?zbid=$liveId")

    /** The coupon list limited to [showTypes] (comma-joined), all coupons when blank. */
    fun couponUrl(showTypes: String): MineDestination {
        val base = menu(3, "/live/m/myCouponList?zbid=$zbid&tpid=0&state=0")
        return if (showTypes.isBlank()) base else base.copy(url = base.url + "&showTypes=" + showTypes)
    }

    fun pointsUrl(): MineDestination = menu(4, "/live/m/memberPoints/index?zbid=$liveId")

    fun incomeUrl(): MineDestination = menu(5, "/live/m/income?cashIntoType=1&zbid=$liveId")

    fun bankCardUrl(): MineDestination = menu(70, "/live/m/income/bankCard?zbid=$liveId")

    fun deliveryCodeUrl(): MineDestination = page("delivery_code", "/live/m/mine/deliveryCode?zbid=$zbid")

    fun couponCodeUrl(): MineDestination = page("coupon_code", "/live/m/mine/couponCode?zbid=$zbid")

    /** The user's personal-centre page; the header customer code is a QR code of its address. */
    fun personalCenterPage(): MineDestination = page("personal_center", "/live/m/mine/index?zbid=$zbid&uid=$userId")

    fun memberCenterUrl(): MineDestination = page("member_center", "/live/m/member/center?zbid=$zbid")

    /** The privileges of the member level [levelId]; the level list when it is unknown. */
    fun memberDetailUrl(levelId: String?): MineDestination =
        page("member_privilege", "/live/m/member/privilege?zbid=$zbid" + if (levelId.isNullOrBlank()) "" else "&id=$levelId")
}
