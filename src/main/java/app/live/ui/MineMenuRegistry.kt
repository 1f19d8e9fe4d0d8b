/*
 * Maps integer menu ids of the mine page to icon resources and navigation targets, all held in one
 * stateless object. Two lookup tables give a normal icon and a top-row icon for each id, and
 * either getter returns null when an id has no entry. buildDestination picks a target in a fixed
 * order: the two special ids first, then a nonblank menuUrl, then the path that resolvePath builds
 * from liveId. Relative results are joined to domainUrl. The id sets differ between the tables and
 * the resolver, so an id can have an icon but no path, or a path but no icon.
 */
package app.live.ui

import androidx.annotation.DrawableRes
import com.norvovia.R
import com.norvovia.bean.MineDestination

/** 我的菜单统一路由注册表. */
object MineMenuRegistry {

    /**
     * buildDestination returns a destination with an empty url for this id before it looks at
     * menuUrl, and resolvePath has no case for it, yet it has entries in both icon maps.
     */
    const val ZITI_MENU_ID = 99

    /**
     * Handled like ZITI_MENU_ID: it gets an empty url, has both icons and has no resolver path.
     */
    const val SAOMA_MENU_ID = 66

    /**
     * When liveId equals this value, resolvePath sends zbid=0 for the order lists, coupons, the
     * blind box entry and the agent entry; every other path still carries liveId unchanged.
     */
    const val DEFAULT_LIVE_ID = "75999"

    const val APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.pengxun.vzanlive"

    /** menuId 与菜单图标资源的对应表. */
    val menuIconMap: Map<Int, Int> = mapOf(
        // 直播 tab 入口
        -10 to R.drawable.ic_mine_live_home,
        -9 to R.drawable.ic_mine_live_manage,
        -8 to R.drawable.ic_mine_live_mine,
        -7 to R.drawable.ic_mine_live_marketing,
        // 营销
        10 to R.drawable.ic_mine_marketing_pintuan,
        11 to R.drawable.ic_mine_marketing_choujiang,
        12 to R.drawable.ic_mine_marketing_toupiao,
        13 to R.drawable.ic_mine_marketing_jingpai,
        14 to R.drawable.ic_mine_marketing_manghe,
        15 to R.drawable.ic_mine_marketing_xianshanghuodong,
        27 to R.drawable.ic_mine_marketing_wodezhibo,
        // 资产入口
        34 to R.drawable.ic_mine_collect_card,
        77 to R.drawable.ic_mine_agent_icon,
        88 to R.drawable.ic_mine_assist,
        110 to R.drawable.ic_mine_regional_center,
        111 to R.drawable.ic_mine_branch_company,
        112 to R.drawable.welfare_center,
        // 短剧
        75 to R.drawable.ic_mine_yijiesuoduanju, // 短剧收藏
        76 to R.drawable.ic_mine_yijiesuoduanju, // 已解锁短剧
        // 订单
        -6 to R.drawable.ic_mine_weifukuan,
        -5 to R.drawable.ic_mine_daifahuo,
        -4 to R.drawable.ic_mine_daishouhuo,
        -3 to R.drawable.ic_mine_quanbudingdan,
        // 学习
        6 to R.drawable.ic_mine_zuoye,
        7 to R.drawable.ic_mine_kaoshi,
        8 to R.drawable.ic_mine_zhengshu,
        9 to R.drawable.ic_mine_xuefen,
        // 推广 / 记录
        17 to R.drawable.ic_mine_tuiguangzhongxin,
        18 to R.drawable.ic_mine_yaoqingjiangli,
        19 to R.drawable.ic_mine_duihuanzhongxin,
        20 to R.drawable.ic_mine_piaoquanhexiao,
        21 to R.drawable.ic_mine_zengsongjilu,
        22 to R.drawable.ic_mine_weizanzhibo,
        23 to R.drawable.ic_mine_wodejiangpin,
        24 to R.drawable.ic_mine_zhanghaoshezhi,
        25 to R.drawable.ic_mine_wodekecheng,
        26 to R.drawable.ic_mine_wodexuexi,
        28 to R.drawable.ic_mine_xunlianying,
        29 to R.drawable.ic_mine_zhuanlan,
        // 核销 / 扫码
        31 to R.drawable.ic_mine_zizhuhexiaoshangpin,
        32 to R.drawable.ic_mine_zizhuhexiao,
        33 to R.drawable.ic_mine_zizhuhexiaojilu,
        36 to R.drawable.ic_mine_hexiaojilu,
        37 to R.drawable.ic_mine_jifenhexiaojilu,
        38 to R.drawable.ic_mine_guankanjilu,
        39 to R.drawable.ic_mine_zengsongjilu_gcfgjmc0,
        40 to R.drawable.ic_mine_saomahexiao_i726fllk,
        59 to R.drawable.ic_mine_book_04,
        SAOMA_MENU_ID to R.drawable.ic_mine_saomahexiao,
        73 to R.drawable.ic_mine_mendianzhongxin,
        81 to R.drawable.ic_mine_kefuxiaoxi,
        83 to R.drawable.ic_mine_xiepingjia,
        ZITI_MENU_ID to R.drawable.ic_mine_zitishezhi
    )

    /** 顶部横排专用图标. */
    val lineTopIconMap: Map<Int, Int> = mapOf(
        -6 to R.drawable.ic_mine_weifukuan_line_top,
        -5 to R.drawable.ic_mine_daifahuo_line_top,
        -4 to R.drawable.ic_mine_daishouhuo_line_top,
        -3 to R.drawable.ic_mine_quanbudingdan_line_top,
        6 to R.drawable.ic_mine_zuoye_line_top,
        7 to R.drawable.ic_mine_kaoshi_line_top,
        8 to R.drawable.ic_mine_zhengshu_line_top,
        9 to R.drawable.ic_mine_xuefen_line_top,
        17 to R.drawable.ic_mine_tuiguangzhongxin_line_top,
        18 to R.drawable.ic_mine_yaoqingjiangli_line_top,
        19 to R.drawable.ic_mine_duihuanzhongxin_line_top,
        20 to R.drawable.ic_mine_piaoquanhexiao_line_top,
        21 to R.drawable.ic_mine_zengsongjilu_line_top,
        22 to R.drawable.ic_mine_weizanzhibo_line_top,
        23 to R.drawable.ic_mine_wodejiangpin_line_top,
        24 to R.drawable.ic_mine_zhanghaoshezhi_line_top,
        25 to R.drawable.ic_mine_wodekecheng_line_top,
        26 to R.drawable.ic_mine_wodexuexi_line_top,
        28 to R.drawable.ic_mine_xunlianying_line_top,
        29 to R.drawable.ic_mine_zhuanlan_line_top,
        31 to R.drawable.ic_mine_zizhuhexiaoshangpin_line_top,
        32 to R.drawable.ic_mine_zizhuhexiao_line_top,
        33 to R.drawable.ic_mine_zizhuhexiaojilu_line_top,
        36 to R.drawable.ic_mine_hexiaojilu_line_top,
        37 to R.drawable.ic_mine_jifenhexiaojilu_line_top,
        38 to R.drawable.ic_mine_guankanjilu_line_top,
        39 to R.drawable.ic_mine_zengsongjilu_gcfgjmc0_line_top,
        40 to R.drawable.ic_mine_saomahexiao_i726fllk_line_top,
        59 to R.drawable.ic_mine_book_04_line_top,
        SAOMA_MENU_ID to R.drawable.ic_mine_saomahexiao_line_top,
        73 to R.drawable.ic_mine_mendianzhongxin_line_top,
        81 to R.drawable.ic_mine_kefuxiaoxi_line_top,
        83 to R.drawable.ic_mine_xiepingjia_line_top,
        ZITI_MENU_ID to R.drawable.ic_mine_zitishezhi_line_top
    )

    /**
     * 生成菜单的跳转目标. [menuUrl] 非空白时优先使用, 否则按 [menuId] 解析;
     * 相对路径拼接到 [domainUrl] 之后, "drama:" 及 http(s) 地址原样使用.
     * 无可用目标时返回 null.
     */
    fun buildDestination(
        menuId: Int,
        liveId: String,
        domainUrl: String,
        menuUrl: String? = null,
        generalizeUserId: String = ""
    ): MineDestination? {
        // 这两项不拼接路径, 返回空 url
        if (menuId == ZITI_MENU_ID) return MineDestination("menu_$menuId", "")
        // Both special checks run before menuUrl is read, so a nonblank menuUrl is ignored for
        // these two ids.
        if (menuId == SAOMA_MENU_ID) return MineDestination("menu_$menuId", "")
        // A null or blank menuUrl falls back to resolvePath. If that is also null (an unknown id,
        // or 17 without a usable generalizeUserId), the function returns null. Example: menuId 3
        // with menuUrl "  " gives the coupon list path.
        val path = menuUrl?.takeUnless { it.isBlank() }
            ?: resolvePath(menuId, liveId, generalizeUserId)
            ?: return null
        // Joining trims every trailing slash from domainUrl and every leading slash from path,
        // then inserts one, so "x/" and "/live/mymanage" give "x/live/mymanage". The drama: check
        // is case sensitive, while the http checks ignore case. A caller's menuUrl goes through
        // the same rule as a resolved path.
        val url = if (path.startsWith("drama:") ||
            path.startsWith("http://", ignoreCase = true) ||
            path.startsWith("https://", ignoreCase = true)
        ) path else domainUrl.trimEnd('/') + "/" + path.trimStart('/')
        // The id is built from menuId alone, whatever the url turned out to be; for example, -6
        // gives "menu_-6".
        return MineDestination("menu_$menuId", url)
    }

    /**
     * Returns null for ids without an entry, such as 3, 4, 5 and 30, which still resolve to paths.
     */
    @DrawableRes
    fun getMenuIcon(menuId: Int): Int? = menuIconMap[menuId]

    /**
     * This table lacks the live tab ids -10 to -7, the marketing ids 10 to 15 and 27, and 34, 75,
     * 76, 77, 88 and 110 to 112. Those return null here, while getMenuIcon has an icon for them.
     */
    @DrawableRes
    fun getLineTopIcon(menuId: Int): Int? = lineTopIconMap[menuId]

    /**
     * tpid is always 0 and state selects the tab; for example, ("0", 2) gives
     * "/live/m/order/myorder?zbid=0&tpid=0&state=2".
     */
    private fun buildOrderListUrl(liveId: String, state: Int): String =
        "/live/m/order/myorder?zbid=${liveId}&tpid=0&state=${state}"

    /**
     * 按菜单 menuId 返回目标路径, 无对应页面时返回 null.
     * 以 "drama:" 开头的结果为短剧标记.
     * generalizeUserId 用于推广中心, 为空白或 "0" 时返回 null.
     */
    private fun resolvePath(menuId: Int, liveId: String, generalizeUserId: String): String? {
        // Example: liveId "75999" gives "0", while liveId "123" stays "123". Only the order cases,
        // 3, 14 and 77 use this value; all other cases use liveId.
        val zbidParam = if (liveId == DEFAULT_LIVE_ID) "0" else liveId
        // Some ids share a target: 21 and 30, 11 and 23, -10 and 27, and 14 with -3. Ids that have
        // icons but no case here, such as 59, get null unless the caller passes menuUrl.
        return when (menuId) {
            // ---- 直播 tab 入口 ----
            -10 -> "/plug-ins/#/FixupIndex/${liveId}?shareuid=0"
            -9 -> "/live/livelist-${liveId}"
            -8 -> "/live/mymanage"
            -7 -> "/live/relaymarketlist"

            // ---- 订单 ----
            -6 -> buildOrderListUrl(zbidParam, 1) // 待付款
            -5 -> buildOrderListUrl(zbidParam, 2) // 待发货
            -4 -> buildOrderListUrl(zbidParam, 3) // 待收货
            -3 -> buildOrderListUrl(zbidParam, 0) // 全部订单

            // ---- 资产 ----
            3 -> "/live/m/myCouponList?zbid=${zbidParam}&tpid=0&state=0" // 优惠券
            // 4 and 5 use liveId directly, unlike 3 above, so the default live id is not replaced
            // by 0 here.
            4 -> "/live/m/memberPoints/index?zbid=${liveId}" // 积分
            5 -> "/live/m/income?cashIntoType=1&zbid=${liveId}" // 佣金收益
            34 -> "/live/page/collectCard?zbid=${liveId}"
            77 -> "/live/m/agent/index?zbid=${zbidParam}"
            88 -> "/live/m/assist/index?zbid=${liveId}"
            // 110, 111 and 73 open the same store login page, told apart by type=1, type=2 and no
            // type at all.
            110 -> "/live/m/storelogin/method?zbid=${liveId}&type=1"
            111 -> "/live/m/storelogin/method?zbid=${liveId}&type=2"
            112 -> "/live/m/welfare/myAssets?zbid=${liveId}"
            73 -> "/live/m/storelogin/method?zbid=${liveId}"

            // ---- 记录 ----
            21, 30 -> "/live/m/mine/buyRecord?zbid=${liveId}" // 赠送记录
            39 -> "/live/m/gift/record?zbid=${liveId}" // 赠品发放
            38 -> "/live/page/watchHistory?zbid=${liveId}"
            20 -> "/live/m/myVerifyCouponList?zbid=${liveId}" // 票券核销
            36 -> "/live/m/verify/verifyRecord?zbid=${liveId}" // 核销记录
            37 -> "/live/m/memberPoints/order?zbid=${liveId}&tab=0" // 积分核销
            33 -> "/live/m/mine/userVerify?zbid=${liveId}"
            83 -> "/live/m/order/review-list?zbid=${liveId}" // 评价
            81 -> "/customerservice/h5/chat-session?source=9&zbid=${liveId}" // 客服消息
            40 -> "/live/page/violation/fillInTheInfo?zbid=${liveId}&type=0"

            // ---- 推广 / 营销 ----
            10 -> "/live/m/group/record?zbId=${liveId}" // 拼团活动
            11 -> "/live/m/mine/awardList?zbid=${liveId}" // 抽奖
            12 -> "/live/mk/vote/myVoteList?zbid=${liveId}" // 投票
            13 -> "/live/bidding?zbid=${liveId}#/" // 竞拍
            // Same target as -3: the full order list with state 0.
            14 -> buildOrderListUrl(zbidParam, 0) // 盲盒
            15 -> "/live/m/MyActivity?zbid=${liveId}" // 我的活动
            // The drama: results are markers rather than web paths; buildDestination passes them
            // through without prefixing domainUrl.
            75 -> "drama:collection"
            76 -> "drama:unlock"
            // With the default empty generalizeUserId this case yields null, so buildDestination
            // returns null for 17 unless a menuUrl is given.
            17 -> if (generalizeUserId.isBlank() || generalizeUserId == "0") null
                  else "/plug-ins/#/generalize/${generalizeUserId}?generalizeShopId=0"
            18 -> "/live/MyDistrGenera?zbid=${liveId}"
            19 -> "/live/m/exchange/center?zbid=${liveId}" // 兑换中心

            // ---- 自助核销 (工作台) ----
            31 -> "/live/m/order/myorder?zbid=${liveId}&tpid=0&isSelfVerification=true"
            // Like 31 above, this carries isSelfVerification=true. 31 is the order list without a
            // state parameter, which is why it is written out rather than built by
            // buildOrderListUrl.
            32 -> "/live/m/myCouponList?type=verify&isSelfVerification=true&zbid=${liveId}"

            // ---- 专栏 ----
            29 -> "/live/m/special/list?zbid=${liveId}" // 专栏列表

            // ---- 培训 ----
            6 -> "/live/m/homework/correct/task?zbid=${liveId}" // 作业管理
            7 -> "/live/m/exam/correct/task?zbid=${liveId}" // 考试批改
            8 -> "/live/m/cert/list?zbid=${liveId}" // 证书管理
            9 -> "/live/m/credit/center?zbid=${liveId}" // 学分管理
            28 -> "/live/m/camp/list?zbid=${liveId}" // 训练营

            // ---- 其他 ----
            24 -> "/plug-ins/#/Account?zbid=${liveId}" // 账号设置
            26 -> "/live/m/study/situation?zbid=${liveId}" // 我的学习 -> 学习情况
            25 -> "/live/m/course-lesson/list?zbid=${liveId}" // 我的课程
            22 -> APP_DOWNLOAD_URL
            23 -> "/live/m/mine/awardList?zbid=${liveId}" // 我的奖品
            // Same path as -10, so both ids open one page.
            27 -> "/plug-ins/#/FixupIndex/${liveId}?shareuid=0" // 我的直播

            else -> null
        }
    }
}
