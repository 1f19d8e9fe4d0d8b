package com.norvovia.viewmodel

import app.liveroom.notify.VzanSPUtils
import com.norvovia.viewmodel.MinePageMapper.MenuConfig
import com.norvovia.viewmodel.NativeMineViewModel.SupplementalData
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Loads the pieces of the Mine page that come after its configuration: points, coupons, the points
 * title, membership and member levels, the follow-up info, the agent-centre login switch, the
 * StarJoy entry switch, order badges, the promotion user id and the after-sale phone switch. All
 * requests run at once; a failed one leaves its piece empty.
 */
internal object SupplementalDataLoader {
    private const val DEFAULT_LIVE_ID = "75999"

    suspend fun load(userInfo: MenuConfig, zbId: String): SupplementalData = coroutineScope {
        val integral = async { IntegralCoroutine(userInfo, zbId) }
        val coupon = async { fetchCouponItems(zbId, userInfo) }
        val integralTitle = async { IntegralTitleCoroutine(userInfo, zbId) }
        val member = async { MemberCoroutine(userInfo, zbId) }
        val memberLevels = async { MemberLevelsLoader.load(VzanSPUtils, zbId) }
        val followInfo = async { fetchFollowInfo(zbId) }
        val openAgentLogin = async { OpenAgentCenterLoginCoroutine(zbId) }
        val starJoy = async { StarJoyEntryChecker.check(zbId) }
        val orderBadge = async { OrderBadgeLoader.load(zbId) }
        val generalizeUserId = async { GeneralizeUserIdCoroutine(zbId) }
        val afterSalePhone = async { AfterSalePhoneChecker.check(zbId) }
        SupplementalData(
            integral = integral.await(),
            coupon = coupon.await(),
            integralTitle = integralTitle.await(),
            member = member.await(),
            memberLevels = memberLevels.await(),
            followInfo = followInfo.await(),
            isOpenAgentCenterAccountLogin = openAgentLogin.await(),
            showStarJoyEntry = starJoy.await(),
            orderBadge = orderBadge.await(),
            generalizeUserId = generalizeUserId.await(),
            showAfterSalePhone = afterSalePhone.await(),
        )
    }
}
