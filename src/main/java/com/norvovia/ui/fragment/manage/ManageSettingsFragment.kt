/*
 * Shows the account settings screen. It fills in the version name, nickname, cache size, message
 * switch and avatar from local storage, then asks the view model to fetch the profile, and
 * repaints the nickname and avatar whenever the view model's login channel emits true. The click
 * handlers open confirm dialogs, start an update check, clear the cache, open web pages or log
 * out. The view model belongs to the hosting activity, so its state and channel are shared with
 * anything else in that activity that asks for the same class.
 */
package com.norvovia.ui.fragment.manage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import coil3.load
import coil3.request.transformations
import coil3.transform.CircleCropTransformation
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.R
import com.norvovia.databinding.FragmentManageSettingsBinding
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.VersionUpdateUtils
import com.norvovia.viewmodel.SoftwareSettingsViewModel
import app.dialog.DialogUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.LocalDataCleaner
import app.melrarix.SpUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import kotlinx.coroutines.launch

/**
 * 设置
 */
class ManageSettingsFragment : BaseFragment<SoftwareSettingsViewModel, FragmentManageSettingsBinding>() {

    companion object {
        fun createInstance(): ManageSettingsFragment = ManageSettingsFragment()
    }

    override fun createViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentManageSettingsBinding = FragmentManageSettingsBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<SoftwareSettingsViewModel> =
        SoftwareSettingsViewModel::class.java

    /**
     * Because the store owner is the activity, the view model outlives this fragment's view, and
     * other fragments of the same activity get the same instance.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()


    override fun initData() {
        binding.tvVersion.text = VersionUpdateUtils.getCurrentVersionName()
        binding.tvNickname.text = UserSession.getNickname()
        binding.tvCacheSize.text = LocalDataCleaner.getTotalCacheSize(requireActivity())
        binding.tvIcp.text = "苏ICP备2026006297号-13A >"
        binding.switchMessage.isChecked = UserSession.messageSwitchOn
        // getString can return null, so the safe-call check sends both null and empty values to
        // the launcher icon; any other value is loaded through Coil and cropped to a circle.
        val url = SpUtils.getString("vz_headimgurl", "")
        if (url?.isNotEmpty() == true) {
            binding.ivAvatar.load(url) { transformations(CircleCropTransformation()) }
        } else {
            binding.ivAvatar.setImageResource(R.mipmap.ic_launcher)
        }


        // 收到 true 时刷新昵称和头像
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle, so it stops when the view is destroyed. A
            // false value changes nothing and leaves the current nickname and avatar in place. The
            // avatar branch repeats the one above, so keep the two in step.
            viewModel.loginChannel.collect { loggedIn ->
                if (loggedIn) {
                    binding.tvNickname.text = UserSession.getNickname()
                    val url = SpUtils.getString("vz_headimgurl", "")
                    if (url?.isNotEmpty() == true) {
                        binding.ivAvatar.load(url) { transformations(CircleCropTransformation()) }
                    } else {
                        binding.ivAvatar.setImageResource(R.mipmap.ic_launcher)
                    }
                }
            }
        }


        // Called after the collector is launched, so the screen is already listening when the
        // profile request reports back.
        viewModel.fetchUserProfile()
    }

    override fun initListener() {
        binding.btnBack.setOnClickListener { requireActivity().finish() }
        binding.itemAvatar.setOnClickListener {
            DialogUtils.showConfirmDialog(
                requireActivity(),
                title = "提示",
                message = "暂不支持修改头像",
                confirmText = "确定",
                cancelText = "取消",
                confirmColorRes = R.color.checkout_confirm_bg_color,
                cancelColorRes = R.color.checkout_cancel_bg_color
            )
        }//修改头像

        binding.itemNickname.setOnClickListener {
            DialogUtils.showConfirmDialog(
                requireActivity(),
                title = "提示",
                message = "暂不支持修改昵称",
                confirmText = "确定",
                cancelText = "取消",
                confirmColorRes = R.color.checkout_confirm_bg_color,
                cancelColorRes = R.color.checkout_cancel_bg_color
            )
        }//修改昵称

        binding.itemCheckUpdate.setOnClickListener {
            // Runs in the fragment's lifecycleScope, not the view's, so the check is tied to the
            // fragment rather than to its view.
            VersionUpdateUtils.checkHasNewVersion(lifecycleScope, true)
        }
        // The size label is read again inside onConfirm after clearing, so it shows what remains
        // rather than the figure from initData.
        binding.itemClearCache.setOnClickListener {
            DialogUtils.showConfirmDialog(
                requireActivity(),
                title = "提示",
                message = "是否清空缓存？",
                confirmText = "确定",
                cancelText = "取消",
                confirmColorRes = R.color.checkout_confirm_bg_color,
                cancelColorRes = R.color.checkout_cancel_bg_color,
                onConfirm = {
                    LocalDataCleaner.clearAllCache(requireActivity())
                    binding.tvCacheSize.text = LocalDataCleaner.getTotalCacheSize(requireActivity())
                }
            )
        }

        binding.itemUserAgreement.setOnClickListener {
            IntentUtils.startPrivacyPolicyActivity(
                requireActivity(), "https://legal.example/live/page/protocol?id=com.example.player&type=userAgreement"
            )
        }

        binding.itemPrivacyPolicy.setOnClickListener {
            IntentUtils.startPrivacyPolicyActivity(
                requireActivity(), "https://legal.example/live/page/protocol?id=com.example.player&type=privacyAgreement"
            )
        }

        binding.itemLogout.setOnClickListener {
            DialogUtils.showConfirmDialog(
                requireActivity(),
                title = "提示",
                message = "您确定要退出登录？",
                confirmText = "确定",
                cancelText = "取消",
                confirmColorRes = R.color.checkout_confirm_bg_color,
                cancelColorRes = R.color.checkout_cancel_bg_color,
                onConfirm = {
                    IntentUtils.logout(requireActivity())
                }
            )
        }

        binding.tvIcp.setOnClickListener {
            IntentUtils.startPrivacyPolicyActivity(
                requireActivity(), "https://beian.miit.gov.cn"
            )
        }

        // Setting isChecked from code, as initData does, also fires this listener. The isPressed
        // check turns those calls away, so only a real tap stores the value and calls
        // sendPlayFlag.
        binding.switchMessage.setOnCheckedChangeListener { buttonView, isChecked ->
            // 仅处理用户手动触发的状态变化
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener // 忽略程序代码触发的状态变化
            }
            // 开关状态变化时触发的逻辑
            UserSession.messageSwitchOn = isChecked
            LiveRoomNotificationUtils.sendPlayFlag()
        }
    }


    override fun onResume() {
        super.onResume()
        // The dark status bar font is set again on every resume, so it holds after the user comes
        // back from a web page or another screen.
        setStatusBarDarkFont(true)
    }
}
