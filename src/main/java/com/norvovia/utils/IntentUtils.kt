package com.norvovia.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterHostActivity
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.login.BindInvitationCodeActivity
import com.norvovia.ui.login.BindWxPhoneActivity
import com.norvovia.ui.login.LoginActivity
import com.norvovia.ui.scan.QRCodeScanActivity
import com.norvovia.ui.setting.SoftwareSettingsActivity
import com.norvovia.ui.web.AgentActivity
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.ui.web.tbs.H5TopicLiveTbsActivity
import com.norvovia.videoCache.ui.DownloadActivity
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import kotlinx.coroutines.CoroutineScope
import com.norvovia.ui.web.PrivacyPolicyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Starts the app's screens from anywhere that has a Context.
 */
object IntentUtils {
    /** Shows an agreement page in the in-app web page. */
    @JvmStatic
    fun startPrivacyPolicyActivity(context: Context, url: String) {
        PrivacyPolicyActivity.launch(context, url)
    }

    /** Log tag shared by the link, topic and clipboard helpers. */
    const val TAG = "IntentUtils"

    /** Emits once a scanned app code has been posted (whatever the outcome). */
    val mIntentScanAppCodeFlow = MutableSharedFlow<Boolean>()

    private fun Context.startScreen(intent: Intent) {
        if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /** Opens [url] in the H5 topic page, on X5 when the user has switched it on. Nothing happens without a context or a url. */
    @JvmStatic
    fun startH5TopicLiveActivity(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        if (UserSession.isWebTbs()) H5TopicLiveTbsActivity.start(context, url) else H5TopicLiveActivity.start(context, url)
    }

    /** Opens the agent web page at [url] for the agent identified by [agentEncryId]. */
    @JvmStatic
    fun startAgentActivity(context: Context?, url: String?, agentEncryId: String?) {
        if (context == null || url.isNullOrEmpty()) return
        val intent = Intent(context, AgentActivity::class.java)
        intent.putExtra("topicUrl", url)
        intent.putExtra("agentEncryId", agentEncryId)
        context.startScreen(intent)
    }

    /** The intent that opens the QR-code scanner; its result carries the text as "scan_result". */
    @JvmStatic
    fun startQRCodeScan(context: Context): Intent = Intent(context, QRCodeScanActivity::class.java)

    /** Logs out (see [logoutFlow]) and ends on the guidance screen. */
    @JvmStatic
    fun logout(activity: Activity) {
        CoroutineScope(Dispatchers.Main).launch { logoutFlow(activity) }
    }

    @JvmStatic
    fun startSoftwareSettingsActivity(context: Context) {
        context.startScreen(Intent(context, SoftwareSettingsActivity::class.java))
    }

    @JvmStatic
    fun startHomeActivity(context: Context) {
        context.startScreen(Intent(context, HomeActivity::class.java))
    }

    /**
     * Returns to the home screen after the account changed: a running home screen is brought to
     * the front (the screens above it close) instead of opening a second one.
     */
    @JvmStatic
    fun startHomeActivityByAccountChanged(context: Context) {
        val intent = Intent(context, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context.startScreen(intent)
    }

    @JvmStatic
    fun startLoginActivity(context: Context) {
        context.startScreen(Intent(context, LoginActivity::class.java))
    }

    /** Opens the guidance screen; returns the basic-settings result (see the top-level function). */
    suspend fun startGuidanceActivity(context: Context): Boolean =
        com.norvovia.utils.startGuidanceActivity(context)

    @JvmStatic
    fun startFlutterActivity(context: Context, spec: FlutterPageSpec) {
        context.startScreen(FlutterHostActivity.createIntent(context, spec))
    }

    @JvmStatic
    fun startDownloadManagerActivity(context: Context) {
        context.startScreen(Intent(context, DownloadActivity::class.java))
    }

    /** Asks a new WeChat user to bind a phone number; the result comes back under [requestCode]. */
    @JvmStatic
    fun startBindWxPhoneActivity(activity: Activity, loginInfo: LoginInfoEntity, requestCode: Int) {
        activity.startActivityForResult(BindWxPhoneActivity.createIntent(activity, loginInfo), requestCode)
    }

    /** Opens the invitation-code screen; [fromLogin] sends the user home once the code is bound. */
    @JvmStatic
    fun startBindInvitationCodeActivity(context: Context, fromLogin: Boolean) {
        context.startScreen(BindInvitationCodeActivity.createIntent(context, fromLogin))
    }

    /** True when the app was opened by an outside link to an H5 page (h5Type 002 or 003). */
    @JvmStatic
    fun isExternalOpenH5(uri: Uri?): Boolean {
        val h5Type = uri?.getQueryParameter("h5Type") ?: return false
        return h5Type == "002" || h5Type == "003"
    }

    /** Checks the clipboard for a copied share text (see [runClipboardCheck]). */
    @JvmStatic
    fun getClipboardData() {
        CoroutineScope(Dispatchers.Main).launch { runClipboardCheck() }
    }

    /** Recognises a copied share text and shows its topic in a dialog (see [showH5TopicDialog]). */
    @JvmStatic
    fun showH5TopicInDialog(supportFragmentManager: FragmentManager, text: String) {
        CoroutineScope(Dispatchers.Main).launch { showH5TopicDialog(text, text, supportFragmentManager) }
    }

    /** Fetches the topic and opens it natively or as H5 (see [runTopicInfoFetch]). */
    suspend fun getTopicInfo(activity: Activity, topicId: String, strCopy: String) {
        runTopicInfoFetch(topicId, strCopy, activity)
    }

    /** Makes the live room of a matched link the current one, when the link names one. */
    @JvmStatic
    fun saveZbId(bean: AppMatchLinkBean) {
        val zbId = bean.zbId
        if (!zbId.isNullOrEmpty()) LiveRoomNotificationUtils.setCurrentZbId(zbId)
    }
}
