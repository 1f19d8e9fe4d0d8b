package com.norvovia.bean

import androidx.compose.runtime.Immutable

/**
 * The header of the Mine page: the live room, the user, which header parts show, the counters,
 * the pages the header links to, the quick and code entries and the member block.
 */
@Immutable
data class MineOverviewUiModel(
    val liveName: String,
    val liveId: String,
    val themeColor: String,
    val avatar: String,
    val nickname: String,
    val userId: String,
    val showAvatar: Boolean,
    val showNickname: Boolean,
    val showUserId: Boolean,
    /** False on health sites, whose header shows [healthFollowInfo] instead of the default parts. */
    val showDefaultHeader: Boolean,
    val showPersonalCenter: Boolean,
    val showChangeAccount: Boolean,
    val isCreator: Boolean,
    /** True when "bought" is the only quick entry. */
    val boughtOnly: Boolean,
    val isActivityPage: Boolean,
    val personalCenterTitle: String,
    /** Title of the header customer code; blank when the header shows none. */
    val customerCodeTitle: String,
    val customerCodeUrl: String,
    /** Live rooms the user follows. */
    val liveFocusCount: Int,
    /** Messages of the older message box. */
    val legacyMessageCount: Int,
    /** Unread message count as shown ("99+" above 99), null when there is none. */
    val messageBadge: String?,
    val messageCenter: MineMessageCenterUiModel,
    val healthFollowInfo: MineHealthFollowInfoUiModel?,
    val storeBindCard: MineStoreBindCardUiModel?,
    val orderDestination: MineDestination,
    val afterSaleDestination: MineDestination,
    val customerServiceDestination: MineDestination,
    val storeDestination: MineDestination,
    val fansDestination: MineDestination,
    val profileDestination: MineDestination,
    val settingsDestination: MineDestination,
    val quickEntries: List<MineQuickEntryUiModel>,
    val codeEntries: List<MineCodeEntryUiModel>,
    val member: MineMemberUiModel?,
)
