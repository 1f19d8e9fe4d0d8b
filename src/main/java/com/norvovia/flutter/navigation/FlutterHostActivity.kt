/*
 * Hosts one Flutter page, described by the FlutterPageSpec in its launch intent. onCreate reads
 * the spec, gets an engine from FlutterEngineManager and shows it in a cached-engine fragment.
 * onDestroy hands the same engine id back to destroyActivityEngine. startActivityForResult goes
 * through that fragment when it exists, so results flow back to it, and onActivityResult logs
 * before and after passing them on.
 */
package com.norvovia.flutter.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.liveroom.notify.Logger2 as LogUtils
import com.norvovia.R
import app.flutter.bridge.HostActivityContract as FlutterBridgeHost
import com.norvovia.flutter.bridge.FlutterBridgeHostDelegate
import app.flutter.FlutterEngineManager
import com.norvovia.flutter.model.FlutterPageSpec

class FlutterHostActivity : FragmentActivity(), FlutterBridgeHost {

    /**
     * The trailing lambda calls finish(), so whenever the delegate invokes it this host page
     * closes.
     */
    override val flutterBridgeDelegate = FlutterBridgeHostDelegate(
        this
    ) { finish() }

    private var pageSpec: FlutterPageSpec? = null
    private var engineId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null drops saved state, so the FragmentManager restores no old fragment and the
        // one added below is the only one under FRAGMENT_TAG.
        super.onCreate(null)
        setContentView(R.layout.activity_flutter_host)

        // A missing extra throws and aborts the launch, so build the intent with createIntent,
        // which uses the same key.
        val sourcePageSpec = intent.getParcelableExtra<FlutterPageSpec>(EXTRA_PAGE_SPEC)
            ?: throw IllegalArgumentException("FlutterHostActivity 缺少页面参数")
        pageSpec = sourcePageSpec

        val currentEngineId = FlutterEngineManager.createActivityEngine(
            sourcePageSpec,
            this
        )
        engineId = currentEngineId

        // The tag lets startActivityForResult find this fragment. commitNow adds it synchronously,
        // so it exists before onCreate returns.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.flutter_host_container,
                FlutterFragmentFactory.createCached(currentEngineId, shouldAutomaticallyHandleOnBackPressed = true),
                FRAGMENT_TAG
            )
            .commitNowAllowingStateLoss()
    }

    /**
     * The engine is released before super.onDestroy(). Clearing the id keeps it from being
     * destroyed twice, and nothing is released if onCreate failed before the engine was created.
     */
    override fun onDestroy() {
        engineId?.let(FlutterEngineManager::destroyActivityEngine)
        engineId = null
        super.onDestroy()
    }

    /**
     * Launching through the fragment ties the request to it, so the result returns to the
     * FlutterFragment. Without a fragment, the activity launches it itself.
     */
    @Suppress("DEPRECATION")
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        if (fragment != null) {
            LogUtils.log(
                "FlutterHostActivity",
                "startActivityForResult delegated to FlutterFragment requestCode=$requestCode"
            )
            fragment.startActivityForResult(intent, requestCode)
        } else {
            LogUtils.log(
                "FlutterHostActivity",
                "startActivityForResult fallback to Activity requestCode=$requestCode"
            )
            super.startActivityForResult(intent, requestCode)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.log(
            "FlutterHostActivity",
            "onActivityResult requestCode=$requestCode resultCode=$resultCode hasData=${data != null} dataUri=${data?.data} clipCount=${data?.clipData?.itemCount ?: 0}"
        )
        // super forwards the result to the fragments, and the logs only record codes, the URI and
        // the clip count.
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("FlutterHostActivity", "onActivityResult dispatched to fragments")
    }

    companion object {
        private const val EXTRA_PAGE_SPEC = "extra_flutter_page_spec"
        private const val FRAGMENT_TAG = "flutter_host_fragment"

        /**
         * Puts the spec under the same key that onCreate reads.
         */
        fun createIntent(context: Context, pageSpec: FlutterPageSpec): Intent {
            return Intent(context, FlutterHostActivity::class.java).apply {
                putExtra(EXTRA_PAGE_SPEC, pageSpec)
            }
        }
    }
}
