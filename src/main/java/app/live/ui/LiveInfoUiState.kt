package app.live.ui

import androidx.compose.runtime.Immutable

import com.norvovia.bean.DataBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.TempJsonBean

import ui.UiState

/**
 * 直播/主播信息页的 UI 状态。
 */
@Immutable
data class LiveInfoUiState(
    // 基础信息
    val avatarUrl: String = "",
    val title: String = "",
    val userCount: String = "",
    val hotCount: String = "",
    val isFollowed: Boolean = false,
    val isOfficial: Boolean = false,
    val isVerified: Boolean = false,
    // 加载状态
    val isLoading: Boolean = false,
    val isContentReady: Boolean = false,
    val isRefreshing: Boolean = false,
    // 模板
    val inuseTemplateBean: InuseTemplateBean? = null,
    val tempJsonList: List<TempJsonBean> = emptyList(),
    // 站点信息
    val siteInfo: SiteInfoModuleBean? = null,
    val themeColor: String? = null,
    // 版本
    val versionName: String? = null,
    // 经纪人绑定弹窗数据
    val agentBindViewData: DataBean? = null,
    val showAgentBindView: Boolean = false,
    // 关注信息
    val followInfo: FollowInfoBean? = null,
    val storeIsProtected: Boolean = false,
    // 推广规则
    val generalizeRule: GeneralizeruleBean? = null,
    // 弹窗显隐
    val showBindActionSheet: Boolean = false,
    val showBindAgentIdPopup: Boolean = false,
    // ZBID
    val zbid: String? = null,
    // 背景
    val pageBgType: Int = 0,
    val pageBgColor: String = "#f8f9fa",
    val pageBgImage: String = "",
    val pageBgShowType: Int = 0,
    val mNativeUserInfoBean: NativeUserInfoBean? = null,
    // 最近一次加载是否出错
    val error: Boolean = false,
    // 重新加载模板中
    val isReloading: Boolean = false
) : UiState
