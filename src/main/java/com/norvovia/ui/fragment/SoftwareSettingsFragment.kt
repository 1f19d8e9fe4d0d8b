/*
 * Runs the app's settings screen. initView fills labels and switch states from values stored in
 * UserSession and hides some rows in audit builds; initListener wires each row to confirm dialogs,
 * web pages, saved toggles or background work. Toggles save only on user touches and then refresh
 * related flags. Log upload first prunes old logs, then starts one upload per file found in the
 * external cache's first-level subdirectories, and shows one message when every upload has
 * reported back. On each resume the message setting is fetched; when its live-stream alert value
 * has changed, it is saved and the push tags are refreshed.
 */
package com.norvovia.ui.fragment

import app.dialog.DialogUtils
import uploader.UploadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.tinker.LocalPatchInstaller
import app.net.request.TopicRepository
import app.melrarix.LocalDataCleaner as CacheUtils
import app.liveroom.notify.ClickFilter
import app.liveroom.notify.Logger2
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.ToastUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.base.NormalActivity
import com.norvovia.R
import com.norvovia.databinding.FragmentSoftwareSettingsBinding
import com.norvovia.dialog.TeenagerPasswordInputDialog
import com.norvovia.utils.AppCrashMonitorManager
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.JPushNotificationUtils
import com.norvovia.utils.LogFileOutputUtils
import com.norvovia.utils.ShareLogFile2Wechat
import com.norvovia.utils.VersionUpdateUtils
import com.norvovia.viewmodel.SoftwareSettingsViewModel
import appcontext.AppContextHolder
import viewext.ViewUtils
import coroutine.DelayUtils
import java.io.File
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SoftwareSettingsFragment : BaseFragment<SoftwareSettingsViewModel, FragmentSoftwareSettingsBinding>() {
    /**
     * Inflates the layout without attaching it to parent; attaching is left to the caller.
     */
    override fun createViewBinding(layoutInflater: LayoutInflater, parent: ViewGroup?): FragmentSoftwareSettingsBinding {
        return FragmentSoftwareSettingsBinding.inflate(layoutInflater, parent, false)
    }

    override fun getViewModelClass(): Class<SoftwareSettingsViewModel> = SoftwareSettingsViewModel::class.java


    override fun initView() {
        binding.tvVersionName.text = VersionUpdateUtils.getCurrentVersionName()
        binding.tvIcpRecord.text = "苏ICP备2026006297号-13A >"
        // The cache size is read once here; the clear-cache confirm re-reads it so the label stays
        // current.
        binding.tvCacheSize.text = CacheUtils.getTotalCacheSize(requireActivity())
        binding.switchDebugWeb.isChecked = UserSession.isDebugWebWithinDay()
        binding.switchWebTbs.isChecked = UserSession.isWebTbs()
        // This row is always hidden; nothing in this fragment shows it again.
        ViewUtils.setVisible(binding.itemHiddenEntry, false)

        // 审核账户隐藏某些功能
        ViewUtils.setVisible(binding.itemAuditHidden, !UserSession.isAuditVersion())
        // The teenager-mode row is hidden when the channel name occurs within the literal, since
        // the literal is the receiver of contains.
        ViewUtils.setVisible(binding.itemTeenagerMode, !"honor".contains(AppInitUtils.UMChannelName))
        ViewUtils.setVisible(binding.itemCheckUpdate, !UserSession.isAuditVersion())

    }



    override fun initListener() {
        binding.ivBack.setOnClickListener { v ->
            requireActivity().finish()
        }
        // Clearing only runs after confirmation, and the size label is recomputed right after so
        // it shows the post-clear total.
        binding.itemClearCache.setOnClickListener { v ->
            DialogUtils.showConfirmDialog(requireActivity(), "提示", "是否清空缓存？", "确定", "取消", R.color.checkout_confirm_bg_color, R.color.checkout_cancel_bg_color, onConfirm = {
                CacheUtils.clear(requireActivity())
                binding.tvCacheSize.text = CacheUtils.getTotalCacheSize(requireActivity())
            }, onCancel = {})
        }
        // Opens the store page for this package; if no app can handle the market URI, the
        // exception is only logged and the user sees nothing.
        binding.itemRateApp.setOnClickListener { v ->
            val uri = Uri.parse("market://details?id=" + AppContextHolder.getContext().packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger2.warn("SettingFragment", "rate app no market: " + e.message)
            }
        }
        binding.itemUserAgreement.setOnClickListener { v -> IntentUtils.startPrivacyPolicyActivity(requireActivity(), "https://app.example/live/page/protocol?id=com.demoapp.app&type=userAgreement") }
        binding.itemPrivacyPolicy.setOnClickListener { v -> IntentUtils.startPrivacyPolicyActivity(requireActivity(), "https://app.example/live/page/protocol?id=com.demoapp.app&type=privacyAgreement") }
        // Account cancellation confirms, then runs the same IntentUtils.logout call as the
        // sign-out row below.
        binding.itemCancelAccount.setOnClickListener { v ->
            DialogUtils.showConfirmDialog(requireActivity(), "提示", "确定注销该账号？", "确定", "取消", R.color.checkout_confirm_bg_color, R.color.checkout_cancel_bg_color, onConfirm = {
                IntentUtils.logout(requireActivity())
            }, onCancel = {})
        }
        binding.itemUploadLogs.setOnClickListener { v ->
            lifecycleScope.launch {
                // The three log categories are pruned in order inside the coroutine, so
                // uploadAllLogFiles only collects what remains after the prune.
                LogFileOutputUtils.cleanOldFiles("vctrl", 48)
                LogFileOutputUtils.cleanOldFiles("norvovia", 48)
                LogFileOutputUtils.cleanOldFiles("webview", 48)
                uploadAllLogFiles()
            }
        }
        binding.itemLogout.setOnClickListener { v ->
            DialogUtils.showConfirmDialog(requireActivity(), "提示", "您确定要退出登录？", "确定", "取消", R.color.checkout_confirm_bg_color, R.color.checkout_cancel_bg_color, onConfirm = {
                IntentUtils.logout(requireActivity())
            }, onCancel = {})
        }
        binding.tvIcpRecord.setOnClickListener { v -> IntentUtils.startPrivacyPolicyActivity(requireActivity(), "https://beian.miit.gov.cn") }
        binding.itemCheckUpdate.setOnClickListener { v -> VersionUpdateUtils.checkHasNewVersion(lifecycleScope, true) }
        // 绑定h5调试开关
        binding.switchDebugWeb.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                // The isPressed guard skips changes that are not user presses, so only user taps
                // are saved and followed by the flag refresh.
                UserSession.setDebugWebLastTime(isChecked)
                LiveRoomNotificationUtils.refreshPrimaryFlag()

            }
        }
        binding.switchWebTbs.setOnCheckedChangeListener  { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                UserSession.setWebTbs(isChecked)
                if(isChecked) {
                    // Turning the option on starts the engine through reflection; turning it off
                    // only stores the flag and refreshes.
                    AppInitUtils.initX5ByReflection()
                }
                LiveRoomNotificationUtils.refreshSecondaryFlag()
            }
        }
        binding.itemTeenagerMode.setOnClickListener { v -> TeenagerPasswordInputDialog().show(requireActivity().supportFragmentManager, "TeenagerPasswordInputDialog") }
        // Visibility is decided once when the listeners are set up, from the log file size at that
        // moment; it does not update while the screen stays open.
        ViewUtils.setVisible(binding.itemShareLog, AppCrashMonitorManager.mLogFileOutput.getLogFileSize() > 1024)
        binding.itemShareLog.setOnClickListener { v ->
            if (!ClickFilter.isFastClick()) {
                // Fast repeat taps are filtered out, and a null or missing log file makes the tap
                // do nothing.
                val logFile = AppCrashMonitorManager.mLogFileOutput.getLogFile()
                if (logFile != null && logFile.exists()) {
                    ShareLogFile2Wechat.shareFile2Wechat(logFile)
                }
            }
        }
        ViewUtils.setVisible(binding.itemDownloadManager, false)
        binding.itemDownloadManager.setOnClickListener { v -> IntentUtils.startDownloadManagerActivity(requireActivity()) }
        ViewUtils.setVisible(binding.itemBuildTime, "26.09.01.094908".isNotEmpty())
        binding.tvBuildTime.setText("26.09.01.094908")
        // These locals are captured by the two listeners below and shared only between them.
        var tapCount = 0
        var resetJob: Job? = null
        binding.itemBuildTime.setOnClickListener { v ->
            tapCount++
            resetJob?.cancel()
            // Each tap cancels the pending reset and starts a new one, so the count drops to 0 one
            // second after the last tap; e.g. taps at 0 ms and 600 ms keep the count at 2 until
            // 1600 ms.
            resetJob = lifecycleScope.launch {
                DelayUtils.delay(1000L)
                tapCount = 0
            }
        }
        // A long press opens the package picker only when exactly two taps came first, e.g. tap,
        // tap, long press within a second; returning true consumes the long press.
        binding.itemBuildTime.setOnLongClickListener {
            if (tapCount == 2) {
                apkPickerLauncher.launch("application/vnd.android.package-archive")
            }
            true
        }

        // 信息外部分享清单
        ViewUtils.setThrottledClickListener(binding.itemThirdInformationCollection) { v -> IntentUtils.startPrivacyPolicyActivity(requireActivity(), "https://static.example/html/datasharinglog.html") }

        // 个人信息收集清单
        ViewUtils.setThrottledClickListener(binding.itemPersonalInformationCollection) { v -> NormalActivity.start(requireActivity(),InfoCollectionPersonalFragment::class.java) }

        if (!"demoappProd".contains("Prod")) {
            ViewUtils.hide(binding.itemProdEntry)
        } else {
            ViewUtils.show(binding.itemProdEntry)
        }

        // The stored value is applied before the listener is attached, so this call does not reach
        // the listener.
        binding.switchLocalCache.setChecked(UserSession.isWebViewLocalCache())
        binding.switchLocalCache.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed) {
                UserSession.setWebViewLocalCache(isChecked)
            }
        }


    }



    override fun onResume() {
        super.onResume()
        // Loading is hidden whether the fetch succeeds or not; the setting is saved and tags
        // refreshed only when the alert value differs from the one held in liveStreamAlert.
        lifecycleScope.launch {
            val data = TopicRepository.fetchMsgSetting(
                HashMap<String, String>().also {
                    it["appid"] = "demoapp"
                }
            )
            hideLoading()
            if (data.isSuccess) {
                val data = data.data
                if (data != null && data.liveStreamAlertEnable != liveStreamAlert) {
                    liveStreamAlert = data.liveStreamAlertEnable
                    UserSession.saveMsgSetting(data)
                    JPushNotificationUtils.setTags()
                }
            }
        }

    }

    /**
     * Registered in a property initializer, which runs when the fragment is constructed;
     * registerForActivityResult must be called before the fragment is created, so moving this into
     * a click handler would throw.
     */
    private val apkPickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onApkUriSelected(uri)
        }

    /**
     * Holds the last known alert value, seeded from the stored setting when the fragment is
     * constructed, so onResume only acts on real changes.
     */
    private var liveStreamAlert: String? = UserSession.getMsgSetting()?.liveStreamAlertEnable

    private fun onApkUriSelected(uri: Uri?) {
        // A null uri, e.g. when the picker is dismissed, ends here.
        uri ?: return

        lifecycleScope.launch {
            val targetFile = LocalPatchInstaller.copyFileToSandbox(uri)
            // A null or empty path means the copy produced nothing usable, so installation is
            // skipped.
            if (targetFile.isNullOrEmpty()) return@launch

            // 安装补丁
            ToastUtils.showMessageIfNotNull("开始安装~")
            LocalPatchInstaller.installPatch(targetFile)
        }
    }

    // 上传cache目录下各一级子目录中的文件
    private fun uploadAllLogFiles() {
        try {
            // externalCacheDir can be null when external storage is unavailable, which is handled
            // like a missing directory.
            val baseDir = AppContextHolder.getContext().externalCacheDir
            if (baseDir == null || !baseDir.exists() || !baseDir.isDirectory()) {
                Logger2.warn("SettingFragment", "uploadAllCacheDir baseDir not exists")
                return
            }

            // 仅处理一级子目录，跳过 lgt 目录
            val subDirs = baseDir.listFiles { f -> f.isDirectory && f.name != "lgt" }
            // listFiles returns null on an I/O error, so null and an empty result both end with a
            // warning.
            if (subDirs == null || subDirs.isEmpty()) {
                Logger2.warn("SettingFragment", "uploadAllCacheDir no sub directories")
                return
            }

            // Only files directly inside each subdirectory become jobs, each paired with its
            // directory path; deeper nesting is ignored.
            val jobs: MutableList<Pair<String, File>> = mutableListOf()
            subDirs.forEach { dir ->
                val uploadDirPath = dir.absolutePath
                // 仅收集文件，生成上传任务
                dir.listFiles { it.isFile }?.forEach {
                    jobs.add(uploadDirPath to it)
                }
            }

            if(jobs.isEmpty()) {
                ToastUtils.showMessageIfNotNull("暂无日志文件")
                return
            }
            // Example: two subdirectories holding 3 and 2 files give total = 5, and the completion
            // message appears once the fifth callback fires, whether each upload succeeded or
            // failed.
            val total = jobs.size
            // 成功与失败都计入完成数
            val finishedCount = AtomicInteger(0)
            ToastUtils.showMessageIfNotNull("开始上传，共 $total 个")
            // Success and failure callbacks both increment the same AtomicInteger, so
            // incrementAndGet returns the final count exactly once even if callbacks arrive on
            // different threads.
            val checkResult = {
                if (finishedCount.incrementAndGet() == total) {
                    ToastUtils.showMessageIfNotNull("上传完成，共 $total 个")
                }
            }
            val notifyFinish = {
                if (finishedCount.incrementAndGet() == total) {
                    ToastUtils.showMessageIfNotNull("上传完成，共 $total 个")
                }
            }
            jobs.forEach { job ->
                uploadLogFile(
                    job.first,
                    job.second,
                    { checkResult.invoke() },
                    { notifyFinish.invoke() }
                )
            }

        } catch (e: Exception) {
            // Only exceptions thrown while collecting jobs or starting uploads are caught here;
            // problems reported later by the upload manager go through the callbacks.
            Logger2.error("SettingFragment", "uploadAllCacheDir failed: " + e.message)
        }
    }

    /**
     * Both callbacks are optional.
     */
    private fun uploadLogFile(uploadDirPath: String, file: File, successCallback: (() -> Unit)? = null,  failCallback: (() -> Unit)? = null) {
        try {
            UploadManager.getInstance().upload(uploadDirPath, file, successCallback, failCallback)
        } catch (e: Exception) {
            Logger2.error("SettingFragment", "uploadLogFile failed: " + e.message)
            // A synchronous failure to start the upload still counts as finished, so the total in
            // uploadAllLogFiles can still be reached.
            failCallback?.invoke()
        }
    }

}
